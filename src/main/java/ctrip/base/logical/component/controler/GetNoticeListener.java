package ctrip.base.logical.component.controler;

public interface GetNoticeListener {
}
