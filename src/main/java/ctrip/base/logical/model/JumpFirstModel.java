package ctrip.base.logical.model;

public class JumpFirstModel {
}
