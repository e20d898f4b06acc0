package com.obmeren.ads;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;

/**
 * Reads ad source ids by index from the account material list, and reads named switches.
 */
public class AdHelper {
    public static class DavinciIds {
        public static int getDavinciId0() {
            return getMaterial2(0).getDavinciId();
        }

        public static int getDavinciId1() {
            return getMaterial2(1).getDavinciId();
        }

        public static int getDavinciId2() {
            return getMaterial2(2).getDavinciId();
        }

        public static int getDavinciId3() {
            return getMaterial2(3).getDavinciId();
        }

        public static int getDavinciId4() {
            return getMaterial2(4).getDavinciId();
        }

        public static int getDavinciId5() {
            return getMaterial2(5).getDavinciId();
        }
    }

    public static AccountConfig.MaterialBean getMaterial2(int index) {
        // The index must exist in the others list. An out-of-range index throws.
        return (AccountConfig.MaterialBean) bbase.account().getMaterial().getOthers().get(index);
    }

    public static boolean isSwitchOn(String switchName) {
        Boolean isOpen = bbase.switches().isSwitchOpenCanNull(switchName);
        bbase.loge("vz-CommConfigEnv", switchName + ":" + isOpen);
        // A switch that is missing (null) counts as off.
        return (isOpen != null && isOpen);
    }

    public static class FeatureSwitch {
        public static boolean isEnabled() {
            return isSwitchOn("sw114");
        }
    }

}
