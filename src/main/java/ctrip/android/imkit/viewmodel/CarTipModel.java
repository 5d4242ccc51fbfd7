/*
 * Holds a tip with its detail text and a sequence number, and orders tips by ascending sequence.
 */
package ctrip.android.imkit.viewmodel;

public class CarTipModel implements Comparable {
    public String tip;
    public String detail;
    /**
     * Stays at -1 unless the three-argument constructor sets it, so such tips sort before any with
     * a non-negative sequence.
     */
    public int sequence = -1;

    public CarTipModel() {
    }

    public CarTipModel(String tip, String detail) {
        this.tip = tip;
        this.detail = detail;
    }

    public CarTipModel(String tip, String detail, int sequence) {
        this.tip = tip;
        this.detail = detail;
        this.sequence = sequence;
    }

    /**
     * Gives 0 for the same object, null or a non-CarTipModel. Otherwise it compares sequences:
     * this 2 against 5 gives -1.
     */
    @Override
    public int compareTo(Object another) {
        int result = 0;
        if (this != another) {
            if (another != null) {
                if (another instanceof CarTipModel) {
                    CarTipModel one = (CarTipModel) another;
                    if (one.sequence < this.sequence) {
                        result = 1;
                    } else if (one.sequence > this.sequence) {
                        result = -1;
                    }
                }
            }
        }
        return result;
    }
}
