package com.meltedor.android.models;

import java.util.ArrayList;

/**
 * Fixed-category response whose only payload is the category list.
 */
public class FixedCategoryBean extends BaseBean {
    /**
     * The field name is the JSON key, so renaming it breaks mapping.
     */
    private ArrayList<CategoryBean> categories;

    public ArrayList<CategoryBean> getCategories() {
        return categories;
    }
}
