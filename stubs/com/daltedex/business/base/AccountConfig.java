/*
 * Stand-in for the business SDK's account config. The ad material ids are fixed local numbers:
 * positive, so the app's ad code runs until the ad service says it has no material.
 */
package com.daltedex.business.base;

import java.util.ArrayList;
import java.util.List;

public class AccountConfig {
    private final Material material = new Material();

    public Material getMaterial() {
        return material;
    }

    public static class Material {
        private final MaterialBean exit = new MaterialBean(100);
        private final List<MaterialBean> others = new ArrayList<>();

        Material() {
            for (int i = 0; i < 6; i++) {
                others.add(new MaterialBean(101 + i));
            }
        }

        public MaterialBean getExit() {
            return exit;
        }

        public List getOthers() {
            return others;
        }
    }

    public static class MaterialBean {
        private final int davinciId;

        MaterialBean(int davinciId) {
            this.davinciId = davinciId;
        }

        public int getDavinciId() {
            return davinciId;
        }
    }
}
