package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** A province row of the address table (id = provinceId). */
public class ProvinceModel extends ViewModel {
    public String id = "";
    public String name = "";
    public int hotFlag = 0;

    public ProvinceModel() {
    }

    public ProvinceModel(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
