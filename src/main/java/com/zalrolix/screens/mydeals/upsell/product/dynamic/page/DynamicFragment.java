/*
 * Base for the designer pages that the Kotlin controls work with. It exposes the host
 * MDUpsellTemplateActivity and a refreshPCUView that each page must supply.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page;

import com.zalrolix.screens.BaseFragment;
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity;

/**
 * A designer page as the Kotlin controls see it: its host activity and its preview refresh.
 */
public abstract class DynamicFragment extends BaseFragment {
    public MDUpsellTemplateActivity templateActivity;

    public MDUpsellTemplateActivity getUpsellActivity() {
        return templateActivity;
    }

    public abstract void refreshPCUView();

    /**
     * By default the post-init step just refreshes the preview.
     */
    public void postInitPCUView() {
        refreshPCUView();
    }
}
