/*
 * Dispatches a request entity to the server by its service code. execCommand parses the request
 * bean's real service code as an int and picks the response model class for that ServerCode
 * constant. sendService then marks the request as protobuf and calls CtripBusiness.sendServer to
 * decode the reply into that class. An unknown code never reaches the server: it yields a response
 * entity with state "1", error 91002 and the message ServerExceptionDefine gives for it. One
 * lazily created instance is shared.
 */
package ctrip.link.ctlocal.tcp.base;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.ServerExceptionDefine;
import ctrip.link.ctlocal.tcp.detailpagemodel.DetailPageResponseModel;
import ctrip.link.ctlocal.tcp.home.HomeResponseModel;
import ctrip.link.ctlocal.tcp.pagelist.PageListResponseModel;

/**
 * 当地玩乐业务请求调度
 */
public class LocalToneBusinessExecCommand {

    private static LocalToneBusinessExecCommand instance;

    private LocalToneBusinessExecCommand() {
    }

    public static LocalToneBusinessExecCommand getInstance() {
        if (instance == null) {
            instance = new LocalToneBusinessExecCommand();

        }
        return instance;
    }

    public BusinessResponseEntity execCommand(BusinessRequestEntity businessRequestEntity) {
        // parseInt throws NumberFormatException for a null or non-numeric code, and nothing here
        // catches it.
        int serviceCode = Integer
                .parseInt(businessRequestEntity.getRequestBean().getRealServiceCode());
        BusinessResponseEntity businessResponseEntity = null;
        switch (serviceCode) {
            // For example, code 40080011 (PRODUCT_SEARCH_LIST) is decoded into
            // PageListResponseModel.
            case ServerCode.HOME_DESTINATION_RECOMMEND: {
                //目的地推荐
                businessResponseEntity = instance.sendService(businessRequestEntity, HomeResponseModel.class);
            }
            break;
            case ServerCode.PRODUCT_SEARCH_LIST: {
                //搜索列表
                businessResponseEntity = instance.sendService(businessRequestEntity, PageListResponseModel.class);
            }
            break;
            case ServerCode.PRODUCT_DETAIL_PAGE_CODE: {
                //产品详情页面
                businessResponseEntity = instance.sendService(businessRequestEntity, DetailPageResponseModel.class);
            }
            break;
            // Any code not listed above gets a locally built error entity.
            default: {
                businessResponseEntity = BusinessResponseEntity.getInstance();
                businessResponseEntity.setResponseState("1");
                businessResponseEntity.setErrorCode(91002);
                businessResponseEntity.setErrorInfo(ServerExceptionDefine.getExceptionMsg(91002));
            }
        }
        return businessResponseEntity;
    }

    public BusinessResponseEntity sendService(BusinessRequestEntity businessRequestEntity, Class responseModel) {
        businessRequestEntity.setProtocolBuffer(true);
        BusinessResponseEntity businessResponseEntity = CtripBusiness.sendServer(businessRequestEntity, responseModel);
        return businessResponseEntity;
    }
}
