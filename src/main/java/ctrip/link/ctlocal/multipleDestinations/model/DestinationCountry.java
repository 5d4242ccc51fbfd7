package ctrip.link.ctlocal.multipleDestinations.model;

import java.io.Serializable;
import java.util.List;

/**
 * A country of the city list (destinationCountryCities: destinationCountries[]) with its cities.
 * Serializable because the list is cached to a file.
 */
public class DestinationCountry implements Serializable {
    private Country country;
    private List<City> cities;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    /**
     * The country header of a group of cities.
     */
    public static class Country implements Serializable {
        private String countryName = "";

        public String getCountryName() {
            return countryName;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }
    }
}
