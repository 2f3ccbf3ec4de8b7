/*
 * Holder for heart-rate readings that are posted together as one batch.
 */
package io.selvonix.lnjk.nianjia;

import java.util.ArrayList;
import java.util.List;

public class HeartRateBeanList {
    public List<HeartRateBean> list = new ArrayList<>();
}
