package ctrip.base.logical.model.exchangeModel;

public class H5JumpModel {
}
