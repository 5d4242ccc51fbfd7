package ctrip.business.enumclass;

/** Coordinate system of a position: 1 Mapbar, 2 Google, 3 Gaode; NULL (0) when unknown. */
public enum BasicCoordinateTypeEnum implements IEnum {
    NULL(0), MP(1), GG(2), GD(3);

    private int value;

    BasicCoordinateTypeEnum(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
