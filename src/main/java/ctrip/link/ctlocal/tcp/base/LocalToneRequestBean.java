package ctrip.link.ctlocal.tcp.base;

/**
* 当地玩乐RequestBean基类
*/
public class LocalToneRequestBean extends LocalToneBusinessBean {
}
