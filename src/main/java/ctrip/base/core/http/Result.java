/*
 * Holds a business result code and message, compared by value.
 */
package ctrip.base.core.http;

public class Result {
    /**
     * 用于展现业务出错等问题的NumberCode
     */
    public int resultCode;
    public String resultMsg;

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        Result result = (Result) object;

        // Two results are equal only when the codes match and the messages are both null or equal.
        // hashCode combines the same two fields, so code 1 with a null message hashes to 31 * 1 +
        // 0 = 31.
        if (resultCode != result.resultCode) return false;
        return resultMsg != null ? resultMsg.equals(result.resultMsg) : result.resultMsg == null;

    }

    @Override
    public int hashCode() {
        int result1 = resultCode;
        result1 = 31 * result1 + (resultMsg != null ? resultMsg.hashCode() : 0);
        return result1;
    }
}
