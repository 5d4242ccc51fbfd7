package ctrip.base.logical.model.exchangeModel;

public class CtripBussinessExchangeModel {
}
