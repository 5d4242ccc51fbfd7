/*
 * Routes service requests either straight to the network executor or, through the Bus, to the
 * module that owns the service code. formatServiceCode first rewrites a code into a
 * "partition_code" form using a fixed table, and the first two digits of the result pick the
 * module. The same partition digits also sort codes into business types. execCommand checks the
 * token's cancel state before and after the call, marks the token finished, and outside production
 * may serialize the exchange locally. sendServer refreshes the client ID when needed before
 * handing the request to Executors.doService.
 */
package ctrip.business;

import ctrip.base.core.bus.Bus;
import ctrip.business.comm.Executors;
import ctrip.business.controller.CtripConfig;
import ctrip.business.handle.ObjectSerializer;
import ctrip.business.util.CommEncodingType;
import ctrip.business.util.CtripException;

import java.util.HashMap;

public class CtripBusiness {

    /** service code 到 "模块号_service code" 的映射 */
    public static HashMap<String,String> codeMap = new HashMap<String,String>();

    /**
     * The method is synchronized on the class, so concurrent first calls cannot interleave the
     * lazy fill. For example, "95001201" returns "16_95001201", while "15123456" is absent from
     * the table and comes back unchanged, so its own first two digits act as the partition.
     */
    public static synchronized String formatServiceCode(String inCode) {

        String ret;
        // The table is filled only while it is empty, which happens on the first call.
        if (codeMap.isEmpty()) {
            codeMap.put("90200401", "31_90200401");

            codeMap.put("30100101", "25_30100101");

            codeMap.put("95000000", "80_95000000");
            codeMap.put("95000501", "80_95000501");
            codeMap.put("95002001", "80_95002001");
            codeMap.put("95004301", "80_95004301");
            codeMap.put("95100304", "80_95100304");
            codeMap.put("95100307", "80_95100307");
            codeMap.put("90100001", "80_90100001");
            codeMap.put("95007701", "80_95007701");

            codeMap.put("30200101", "81_30200101");

            codeMap.put("95001201", "16_95001201");
            codeMap.put("95001301", "16_95001301");
            codeMap.put("95001401", "16_95001401");
            codeMap.put("95001701", "16_95001701");
            codeMap.put("95002101", "16_95002101");

            codeMap.put("95007101", "55_95007101");
            codeMap.put("95007301", "55_95007301");
            codeMap.put("95007401", "55_95007401");
            codeMap.put("95007404", "55_95007404");
            codeMap.put("95007405", "55_95007405");
            codeMap.put("95003201", "55_95003201");
            codeMap.put("95003301", "55_95003301");


            codeMap.put("95004501", "56_95004501");
            codeMap.put("95004601", "56_95004601");
            codeMap.put("90000201", "56_90000201");
            codeMap.put("90000301", "56_90000301");
            codeMap.put("90000401", "56_90000401");
            codeMap.put("90000501", "56_90000501");
            codeMap.put("90000601", "56_90000601");
            codeMap.put("90000701", "56_90000701");
            codeMap.put("90000801", "56_90000801");

            
        }

        ret = codeMap.get(inCode);
        if (ret == null) ret = inCode;
        return ret;

    }


    /**
     * The request bean must be set with a real service code. The method throws CtripException when
     * the token is cancelled, and otherwise returns whatever the executor or the module produced.
     */
    public static BusinessResponseEntity execCommand(BusinessRequestEntity requestEntity) {
        BusinessResponseEntity responseEntity;
        String realServiceCode = requestEntity.getRequestBean().getRealServiceCode();

        // ////////////////////// 处理异步停止 ///////////////////////
        if (ThreadStateManager.isThreadStateCancel(requestEntity.getToken())) {
            throw new CtripException(1, "Thread of token:" + requestEntity.getToken()
                    + " has canceled");
        }

        boolean isJsonResponse = false;
        CommEncodingType reqEncodingType = requestEntity.getCommEncodingType();
        // Any of the three JSON encodings is sent directly with the base bean class and skips the
        // partition lookup, so the response bean is a plain CtripBusinessBean.
        if (reqEncodingType == CommEncodingType.PBJson ||
                reqEncodingType == CommEncodingType.SotpJson ||
                reqEncodingType == CommEncodingType.Json
        ) {
            isJsonResponse = true;
        }

        if (isJsonResponse)
            responseEntity = CtripBusiness.sendServer(requestEntity, CtripBusinessBean.class);
        else {

            // 查找service code
            String format_code = formatServiceCode(realServiceCode);
            // 查找partition
            String sub_code = format_code.substring(0,2);

            // 范围从 00-99
            int ncode = Integer.parseInt(sub_code);

            switch (ncode) {

                // Partition 16, which the table gives to codes such as 95001201, goes to the same
                // flight handler as 10.
                case 16:
                case 10: { // Flight
                    // Bus.callData returns Object, so each module must return a
                    // BusinessResponseEntity or this cast throws ClassCastException.
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "flight/ExecCommand",
                            requestEntity);
                }
                break;
                case 11: { // Flight.international
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "flight/intExecCommand",
                            requestEntity);
                }
                break;
                case 12: { // Flight.airport
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "flight/airportExecCommand",
                            requestEntity);
                    break;
                }
                case 13: { // Flight.common
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "flight/CommonExecCommand",
                            requestEntity);
                    break;
                }
                case 15: { // Hotel
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "hotel/ExecCommand",
                            requestEntity);
                    break;
                }
                case 17: { // Hotel.overseas
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "hotel/overseasExecCommand",
                            requestEntity);
                    break;
                }
                case 21: { // Destination
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "destination/ExecCommand",
                            requestEntity);
                    break;
                }
                case 22: { // Ex Destination
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "destination/ExExecCommand",
                            requestEntity);
                    break;
                }
                case 25: { // train
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                             "train/ExecCommand",
                            requestEntity);
                    break;
                }
                case 31: { // payment
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "payment/ExecCommand",
                            requestEntity);
                    break;
                }
                case 32: { // payment.wallet
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "payment/walletExecCommand",
                            requestEntity);
                    break;
                }
                case 30: { // schedule
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "schedule/basicExecCommand",
                            requestEntity);
                    break;
                }
                case 80: { // common
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "common/ExecCommand",
                            requestEntity);
                    break;
                }
                case 95: { // login
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "login/ExecCommand",
                            requestEntity);
                    break;
                }
                case 40: {
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "local/ExecCommand",
                            requestEntity);
                    break;
                }

                case 81: {
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "call/ExecCommand",
                            requestEntity);
                    break;
                }
                case 55: {
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "myctrip/ExecCommand",
                            requestEntity);
                    break;
                }


                case 56: {
                    responseEntity = (BusinessResponseEntity) Bus.callData(null,
                            "personinfo/ExecCommand",
                            requestEntity);
                    break;
                }
                // Partitions with no handler here, such as 90 or 23, which
                // getBusinessTypeOfBusinessCode does classify, fail locally with error 91002 and
                // send nothing.
                default: {
                    responseEntity = BusinessResponseEntity.getInstance();
                    responseEntity.setResponseState(BusinessResponseEntity.RESPONSE_FAIL);
                    responseEntity.setErrorCode(91002);
                    responseEntity.setErrorInfo(ServerExceptionDefine
                            .getExceptionMsg(91002));
                }

            }

        }

        // ////////////////////// 处理异步停止 ///////////////////////
        String token = requestEntity.getToken();
        // This second check lets a cancel that arrived during the call discard the result by
        // throwing. The finish state is set only when no cancel was seen.
        if (ThreadStateManager.isThreadStateCancel(token)) {
            throw new CtripException(1, "Thread of token:" + token + " has canceled");
        }

        ThreadStateManager.setThreadState(token, ThreadStateEnum.finish);

        // 保存接口数据到本地
        if (!CtripConfig.isProductEnv() && CtripConfig.IS_LOGGING_COMM_SERIAL_DATA) {
            ObjectSerializer.serialize(requestEntity.getRequestBean(), responseEntity);
        }

        return (responseEntity);
    }

    /** sendServer **/
    public static BusinessResponseEntity sendServer(BusinessRequestEntity requestEntity,
                                                    Class<?> businessBeanClass) {
        // This runs before each send, so doService gets the request only after any needed client
        // ID refresh.
        Executors.refreshClientIDIfNeed();
        BusinessResponseEntity responseEntity = Executors.doService(requestEntity, businessBeanClass);
        return (responseEntity);
    }

    /** 业务类型 */
    public enum BusinessTypeEnum {
        /** None **/
        BusinessType_None, //
        /** 公共业务 **/
        BusinessType_Common, //
        /** 酒店业务 **/
        BusinessType_Hotel, //
        /** 机票业务 **/
        BusinessType_Flight, //
        /** payment **/
        BusinessType_Payment, //
        /** train **/
        BusinessType_Train, //
        /** destination **/
        BusinessType_Destination, //
        /** schedule **/
        BusinessType_Schedule;
    }

    /** 通过service code获取business type */
    public static BusinessTypeEnum getBusinessTypeOfBusinessCode(String realServiceCode) {
        // A code whose partition is not listed stays BusinessType_None, and that includes 40, 55,
        // 56 and 81, which execCommand does route. For example, "95004501" becomes "56_95004501",
        // then 56, and stays None.
        BusinessTypeEnum businessType = BusinessTypeEnum.BusinessType_None;

        // 查找service code
        String format_code = formatServiceCode(realServiceCode);
        // 查找partition
        String sub_code = format_code.substring(0,2);

        // 范围从 00-99
        int ncode = Integer.parseInt(sub_code);

        switch (ncode) {
            // Partitions 90 and 95 count as common alongside 80.
            case 90: {
                businessType = BusinessTypeEnum.BusinessType_Common;
                break;
            }
            case 80: { // common
                businessType = BusinessTypeEnum.BusinessType_Common;
                break;
            }

            case 23:
            case 16:
            case 13:
            case 12:
            case 11:
            case 10: { // Flight
                businessType = BusinessTypeEnum.BusinessType_Flight;
                break;
            }
            case 17:
            case 15: { // Hotel
                businessType = BusinessTypeEnum.BusinessType_Hotel;
                break;
            }
            case 21:
            case 22: { // Destination
                businessType = BusinessTypeEnum.BusinessType_Destination;
                break;
            }
            case 25: { // train
                businessType = BusinessTypeEnum.BusinessType_Train;
                break;
            }
            case 30: { // schedule
                businessType = BusinessTypeEnum.BusinessType_Schedule;
                break;
            }
            case 32:
            case 31: { // payment
                businessType = BusinessTypeEnum.BusinessType_Payment;
                break;
            }

            case 95: { // login
                businessType = BusinessTypeEnum.BusinessType_Common;
                break;
            }

        }

        return businessType;

    }

}
