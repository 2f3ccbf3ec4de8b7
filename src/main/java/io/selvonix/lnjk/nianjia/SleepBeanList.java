/*
 * Holder for sleep records that are posted together as one batch.
 */
package io.selvonix.lnjk.nianjia;

import java.util.ArrayList;
import java.util.List;

public class SleepBeanList {
    public List<SleepBean> list = new ArrayList<>();
}
