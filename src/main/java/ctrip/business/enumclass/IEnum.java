package ctrip.business.enumclass;

/** An enum whose constants carry the int value the server uses for them. */
public interface IEnum {
    int getValue();

    void setValue(int value);
}
