package com.daltedex.business.func.apptracer;

/**
 * Kind of a traced page, stored under "page_type".
 */
public enum PageType {
    activity, fragment;

    /**
     * The given type's name; without one, a page named like a fragment counts as a fragment.
     */
    public static String getPageType(String page, PageType pageType) {
        if (pageType != null) {
            return pageType.name();
        }
        // With no type given, only a name ending in "Fragment" counts as a fragment; null or any
        // other name counts as an activity.
        return page != null && page.endsWith("Fragment") ? fragment.name() : activity.name();
    }
}
