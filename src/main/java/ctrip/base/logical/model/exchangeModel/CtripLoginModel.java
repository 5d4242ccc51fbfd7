package ctrip.base.logical.model.exchangeModel;

public class CtripLoginModel {
}
