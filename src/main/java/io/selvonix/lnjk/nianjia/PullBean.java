/*
 * Step and calorie counts of one step frame; NianjiaManager posts it with step and cal filled.
 */
package io.selvonix.lnjk.nianjia;

public class PullBean {
    public int step;
    public int meter;
    public int cal;

    @Override
    public String toString() {
        return "PullBean{" +
                "step=" + step +
                ", meter=" + meter +
                ", cal=" + cal +
                '}';
    }
}
