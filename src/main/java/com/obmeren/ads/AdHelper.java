/*
 * Reads ad source ids and feature switches from the ads library's account and switch
 * configuration. Each DavinciIds getter returns the id of the material at a fixed position in the
 * configured list, so getDavinciId2() reads position 2.
 */
package com.obmeren.ads;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;

public class AdHelper {
    public static class DavinciIds {
        public static int getDavinciId0() {
            return getMaterial(0).getDavinciId();
        }

        public static int getDavinciId1() {
            return getMaterial(1).getDavinciId();
        }

        public static int getDavinciId2() {
            return getMaterial(2).getDavinciId();
        }

        public static int getDavinciId3() {
            return getMaterial(3).getDavinciId();
        }

        public static int getDavinciId4() {
            return getMaterial(4).getDavinciId();
        }

        public static int getDavinciId5() {
            return getMaterial(5).getDavinciId();
        }
    }

    public static AccountConfig.MaterialBean getMaterial(int index) {
        return (AccountConfig.MaterialBean) bbase.account().getMaterial().getOthers().get(index);
    }

    /**
     * A switch the configuration does not know comes back null and counts as off. Every lookup is
     * logged as name:value, for example "x:null".
     */
    public static boolean isSwitchOn(String switchName) {
        Boolean isOpen = bbase.switches().isSwitchOpenCanNull(switchName);
        bbase.loge("vz-CommConfigEnv", switchName + ":" + isOpen);
        return (isOpen != null && isOpen);
    }

    public static class FeatureSwitch {
        public static boolean isEnabled() {
            return isSwitchOn("sw114");
        }
    }

}
