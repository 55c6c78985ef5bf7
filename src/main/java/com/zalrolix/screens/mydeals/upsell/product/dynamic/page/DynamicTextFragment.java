/*
 * Edits the one default caption of a dynamic template item while showing a live preview of it.
 * Creating or re-showing the fragment posts a refresh that rebuilds a PCUView preview at
 * frontLayout's measured size, sets up the EditText from the layout's default caption slot, opens
 * the keyboard and caption menu, and turns the activity's checkout button into a Done button.
 * Typed text passes an InputFilter and then a TextWatcher, which fits it to the slot, colours any
 * overflow and records the outcome in a CaptionTag that is also the EditText's tag. Menu callbacks
 * change the preview and that same tag and mark the fragment dirty. Done refuses while the tag is
 * invalid; otherwise it writes the tag into the caption and returns to the design screen.
 * setTemplateId has to run before any refresh, because most helpers read the dynamicItem field it
 * fills.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.common.FontCacheManager;
import com.zalrolix.resources.R;
import com.zalrolix.screens.BaseFragment;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption.Alignment;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption.CaptionSize;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;
import com.zalrolix.screens.mydeals.upsell.menu.MenuListener;
import com.zalrolix.screens.mydeals.upsell.menu.captionmenu.WDCaptionMenuManager;
import com.zalrolix.screens.mydeals.upsell.menu.captionmenu.WDCaptionMenuTabView;
import com.zalrolix.screens.mydeals.upsell.overlay.OverlayParams;
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicViewManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.BackgroundConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.LayoutConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.OverlayConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.mask.MaskCaptionInfo;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;
import com.zalrolix.screens.mydeals.upsell.product.mug.model.MugCaption;
import com.zalrolix.views.pcuview.PCUView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class DynamicTextFragment extends BaseFragment {
    private View contentView;
    private FrameLayout frontLayout;
    private LinearLayout captionLayout;
    private EditText captionEditText;
    private PCUView pcuView;
    private Button checkoutButton;

    private WDCaptionMenuManager captionMenuManager;
    /**
     * The active watcher. Its tag object is also set as the EditText tag, so menu callbacks that
     * write captionWatcher.tag change what saveCaption and isCaptionTooLong later read back with
     * getTag().
     */
    private CaptionTextWatcher captionWatcher;
    private ScrollView scrollView;
    /**
     * Kept so release() can remove it and addKeyboardListener can replace it. Without this, each
     * refresh would stack another global-layout listener on the view tree.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private String templateId;
    private DynamicItem dynamicItem;
    /**
     * Pixel offset of the first caption slot, filled lazily by computeCaptionSlotHeight. A value
     * of 0 or less means it has not been computed yet.
     */
    private int captionSlotHeight = 0;
    /**
     * Set by menu changes, the emoji font switch and finishEditing. saveCaption writes only while
     * this is true, and showing the fragment again resets it to false.
     */
    private boolean dirty = false;
    /**
     * Written only by the global-layout listener. adjustBottomMargin reads it to pick its delay
     * and to decide whether to scroll.
     */
    private boolean keyboardVisible = false; // Track whether keyboard is currently visible
    /**
     * The last non-early-return layoutType passed to adjustBottomMargin. While it is non-zero,
     * further non-zero calls return at once; a 0 call clears it.
     */
    private int menuState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Re-showing clears dirty, so only edits from the new session are saved, and rebuilds
     * everything. Hiding detaches the watcher so the preview no longer follows the field. Any
     * exception is printed and swallowed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            if (!hidden) {
                setDirty(false);
                scheduleRefresh();
            } else {
                if (captionWatcher != null) {
                    captionEditText.removeTextChangedListener(captionWatcher);
                    captionWatcher = null;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated here, but frontLayout has no size yet. That is why the refresh is
        // posted instead of run directly.
        contentView = inflater.inflate(R.layout.fragment_upsell_dynamic_text, container, false);
        contentView.setBackgroundColor(Color.WHITE);
        initViews();
        scheduleRefresh();
        return contentView;
    }


    private void initViews() {
        frontLayout = contentView.findViewById(R.id.front_layout);

        captionLayout = contentView.findViewById(R.id.text_caption_layout);
        captionEditText = contentView.findViewById(R.id.text_caption);
        scrollView = contentView.findViewById(R.id.scroll_card);

        // A bare preview so pcuView is non-null before buildPcuView assigns the instance returned
        // by DynamicViewManager. The copyCaption flag is set on this first instance only.
        pcuView = new PCUView(getContext());
        pcuView.copyCaption = true;
    }

    /**
     * Dismisses the caption menu first, then waits 200 ms before switching the activity back to
     * the design screen for templateId.
     */
    public void onBackPressed() {

        captionMenuManager.dismiss(false);
        new Handler().postDelayed(this::returnToDesign, 200);
    }

    /**
     * Requires the host activity to be an MDUpsellTemplateActivity; any other host fails the cast.
     */
    private void returnToDesign() {
        ((MDUpsellTemplateActivity) getActivity()).jumpToDesign(templateId);
    }

    @Override
    protected void release() {

        // Undoes the two registrations made during a refresh: the keyboard layout listener and the
        // caption watcher.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        if (captionWatcher != null && captionEditText != null) {
            captionEditText.removeTextChangedListener(captionWatcher);
            captionWatcher = null;
        }
    }

    /**
     * An invalid tag stops here and shows the too-long dialog instead. Otherwise dirty is forced
     * to true, so the current tag is saved even when no menu option changed, and then the fragment
     * leaves.
     */
    private void finishEditing() {
        if (isCaptionTooLong()) {
            return;
        }

        ScreenUtils.hideSoftKeyboard(getContext(), getView());//hide keyboard
        setDirty(true);
        saveCaption();
        onBackPressed();
    }

    /**
     * Reuses the activity's shared checkout button. Every refresh replaces its label and click
     * handler, so it then calls finishEditing instead of its checkout action.
     */
    private void setupCheckoutButton() {
        checkoutButton = ((MDUpsellTemplateActivity) getActivity()).getCheckoutBtn();
        checkoutButton.setText(R.string.TXT_DONE);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishEditing();
            }
        });
        ((MDUpsellTemplateActivity) getActivity()).checkoutEnable(true);
        checkoutButton.setVisibility(View.VISIBLE);
    }

    private void showKeyboard(EditText editText) {
        // requestFocus does nothing on a view that cannot take focus, so focusability is set
        // first.
        editText.setFocusable(true);
        editText.requestFocus();
        ScreenUtils.showSoftKeyboard(getActivity(), editText);
    }

    /**
     * Detects the soft keyboard from the difference between the root view height and the visible
     * window frame. While the keyboard is up, each layout pass scrolls the card so the caption
     * area stays in view.
     */
    private void addKeyboardListener() {
        if (layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = contentView.getRootView().getHeight();
                // Example: a root height of 2000 px and a visible frame from 0 to 1200 give 800
                // px, which is more than 100 dp (300 px at density 3), so the keyboard counts as
                // visible.
                int keypadHeight = screenHeight - (rect.bottom - rect.top);
                if (keypadHeight > ScreenUtils.dipToPixels(100)) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (captionSlotHeight <= 0) {
                                computeCaptionSlotHeight();
                            }
                            // With captionSlotHeight 600 this scrolls to 270 px. The scroll is
                            // posted so it runs after the current layout pass.
                            scrollView.smoothScrollTo(0, (int) (captionSlotHeight * 0.45f));
                        }
                    });
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * The top offset of the first caption slot is frontLayout height times the slot's y, so 1000px
     * times 0.6 gives 600. It stays 0 when the layout has no caption slots or frontLayout is not
     * yet measured, and callers then compute it again next time.
     */
    private void computeCaptionSlotHeight() {
        try {
            // Reads the field dynamicItem, so setTemplateId must already have run. A failed lookup
            // is printed and leaves captionSlotHeight at its old value.
            LayoutConfig layoutConfig = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(),
                    dynamicItem.getLayoutId());

            ArrayList<CaptionSlot> captionSlots = layoutConfig.getCaptionSlots();
            if (null == captionSlots || captionSlots.size() <= 0) {
                return;
            }

            CaptionSlot captionSlot = captionSlots.get(0);
            int frontLayoutHeight = frontLayout.getHeight();
            captionSlotHeight = (int) (frontLayoutHeight * captionSlot.y);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Posts twice, first on a new Handler and then on frontLayout's own queue, so refreshLayout
     * runs later than the current message. If frontLayout is still unmeasured then, buildPcuView
     * builds nothing.
     */
    private void scheduleRefresh() {
        new Handler().post(this::postLayoutRefresh);
    }

    private void postLayoutRefresh() {
        frontLayout.post(this::refreshLayout);
    }

    /**
     * Order matters: setupCaptionEditor reads pcuView.getDynamicCaption(), so the preview is built
     * first. The keyboard listener, menu and Done button are then set up again on every refresh.
     */
    private void refreshLayout() {
        buildPcuView(frontLayout.getWidth(), frontLayout.getHeight());
        setupCaptionEditor();
        showKeyboard(captionEditText);
        addKeyboardListener();
        showCaptionMenu();
        setupCheckoutButton();
    }

    /**
     * This returns without building while the container is unmeasured. The overlay comes from the
     * layout's overlay id when there is one, otherwise from the template's pixel size. Opacity is
     * passed through OverlayParams.extra.
     */
    private void buildPcuView(int containerWidth, int containerHeight) {
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }

        // Fixes frontLayout's layout size to the size it was measured at.
        frontLayout.getLayoutParams().width = containerWidth;
        frontLayout.getLayoutParams().height = containerHeight;
        // Clears the previous preview so rebuilds do not stack views. If a lookup below fails,
        // frontLayout is left empty.
        frontLayout.removeAllViews();

        // A local lookup by templateId that shadows the field of the same name.
        DynamicItem dynamicItem =
                DynamicItemManager.getInstance().getDynamicItemByTemplateId(templateId);

        DynamicTemplate template = DynamicManager.getInstance().getTemplate(templateId);
        LayoutConfig layout = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(),
                dynamicItem.getLayoutId());
        if (null == template || null == layout) {
            return;
        }

        int pixelWidth = template.getWidth();
        int pixelHeight = template.getHeight();
        OverlayConfig overlayConfig;
        if (!TextUtils.isEmpty(layout.getOverlay())) {
            overlayConfig = DynamicManager.getInstance().getOverlay(layout.getOverlay());
        } else {
            overlayConfig = DynamicManager.getInstance().getOverlay(pixelWidth, pixelHeight);
        }

        String overlayId = overlayConfig.id;
        OverlayParams overlayOptions = new OverlayParams();
        overlayOptions.width = overlayConfig.width;
        overlayOptions.height = overlayConfig.height;
        // The overlay's edges become the bounds rectangle passed to DynamicViewManager.
        overlayOptions.bounds = new RectF(overlayConfig.left, overlayConfig.top,
                overlayConfig.right, overlayConfig.bottom);
        overlayOptions.extra = overlayConfig.extra;

        // View parameters are computed for the given overlay at the current container size. The
        // photo and caption slot id lists come from the same template and layout ids.
        HashMap<String, PCUView.ViewParams> viewParams = DynamicViewManager.getInstance().getViewParamsMap(
                templateId, overlayId, containerWidth, containerHeight, overlayOptions);

        ArrayList<String> photoSlots = DynamicViewManager.getInstance().getPhotoSlotIdList(
                dynamicItem.getTemplateId(), dynamicItem.getLayoutId());

        ArrayList<String> captionSlots = DynamicViewManager.getInstance().getCaptionSlotIdList(
                dynamicItem.getTemplateId(), dynamicItem.getLayoutId());

        PCUView.ViewOptions viewOptions = new PCUView.ViewOptions(true, true, true, false, true);

        // The returned view replaces pcuView. Only onLoadingStarted does anything; the click and
        // image callbacks are empty.
        pcuView = DynamicViewManager.getInstance().initView(getActivity(),
                templateId,
                viewParams,
                photoSlots,
                captionSlots,
                viewOptions, new PCUView.Listener() {
                    @Override
                    public void onClickPhoto(PCUView view, String itemId) {
                    }

                    @Override
                    public void onClickCaption(PCUView view, String captionId) {
                    }

                    @Override
                    public void onImageChanged(PCUView view, String itemId, MDPhotoEditHelper photoEditHelper) {
                    }

                    @Override
                    public void onLoadingStarted(PCUView view) {
                        // The preview is made editable and enabled, but enableTouch(false) is
                        // applied, so caption changes come from the EditText and the menu.
                        view.setEditable(true);
                        view.setEnabled(true);
                        view.enableTouch(false);
                    }

                    @Override
                    public void onLoadingFailed(PCUView view) {

                    }

                    @Override
                    public void onLoadingComplete(PCUView view) {

                    }
                });
        // Forwards colour changes from the preview to the menu as a hex string, keeping the menu's
        // selected colour in line with the preview.
        pcuView.setRefreshCaptionColorCallBack(new PCUView.CaptionColorCallback() {

            @Override
            public void onCaptionColorRefresh(int color) {
                captionMenuManager.onTextColorChanged(ScreenUtils.hexStringForColor(color));
            }

        });
        frontLayout.addView(pcuView);
    }

    /**
     * Also caches the DynamicItem for this template. The caption editor, the input filter, the
     * watcher and the menu all read it later.
     */
    public void setTemplateId(String id) {
        templateId = id;
        dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(templateId);
    }

    /**
     * Clears the field and sets 20 sp before anything else. If the preview has no caption, it
     * returns with no watcher, filter or tag installed.
     */
    private void setupCaptionEditor() {
        captionEditText.setText("");
        captionEditText.setTextSize(20);

        DynamicCaption caption = pcuView.getDynamicCaption();
        if (null == caption) {
            return;
        }

        setCaptionGravity(captionEditText, caption.getAlign());

        // The old watcher is removed before the text is filled in below, so that setText does not
        // run the old watcher against a stale caption.
        if (captionWatcher != null) {
            captionEditText.removeTextChangedListener(captionWatcher);
            captionWatcher = null;
        }

        LayoutConfig layout = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(),
                dynamicItem.getLayoutId());
        CaptionSlot captionSlot = layout.getDefaultCaptionSlot();
        // A multi-line slot gets a 100 dp box and the Next action. A single-line slot gets the
        // Done action, which onEditorAction turns into finishEditing.
        boolean multiline = captionSlot.isMultiLine();
        if (multiline) {
            captionEditText.setSingleLine(false);
            captionEditText.setHorizontallyScrolling(false);
            captionEditText.getLayoutParams().height = ScreenUtils.dipToPixels(100);
            captionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            captionEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            captionEditText.setSingleLine();
            captionEditText.setHorizontallyScrolling(true);
            captionEditText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            captionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            captionEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }

        String fontName = caption.getFontName();
        // When the caption's font name is unknown, the slot's face file is loaded and the size
        // stays at 20 sp. Otherwise the font's own edit size is applied.
        CaptionFont font = DynamicManager.getInstance().getFont(fontName);
        if (null == font) {
            String defaultFontPath = captionSlot.faceUrl;
            captionEditText.setTypeface(FontCacheManager.getInstance().loadTypeface(defaultFontPath));
        } else {
            applyFontSize(font);
            captionEditText.setTypeface(font.getTypeface());
        }
        // Saved content wins when the caption was edited locally or is non-empty. Otherwise the
        // slot's default text is shown.
        if (caption.isLocalEdited() || !TextUtils.isEmpty(caption.getContent())) {
            captionEditText.setText(caption.getContent());
        } else {
            captionEditText.setText(captionSlot.defaultText);
        }
        captionEditText.setTextColor(Color.BLACK);
        captionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_UP, rawX is compared with the EditText's right edge minus twice the
                // right drawable's width. For a right edge of 1000 and a 40 px icon, rawX of 920
                // or more clears the text; any other tap tells the menu to select item 0.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getRawX() >= (captionEditText.getRight() - captionEditText
                            .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width() * 2)) {
                        captionEditText.setText("");
                        return true;
                    } else {
                        if (captionMenuManager != null) {
                            captionMenuManager.onItemMenuSelected(null, 0);
                        }
                    }
                }
                return false;
            }
        });
        captionEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // Selection is set before the watcher exists, so the text loaded above is not run through
        // afterTextChanged. The watcher's constructor copies that text into tag.validText.
        selectCaptionText(captionSlot.defaultText, caption);
        captionWatcher = new CaptionTextWatcher(captionEditText, caption, captionSlot);
        captionEditText.addTextChangedListener(captionWatcher);
        // Filters are installed after the text is set, so the loaded caption text is not passed
        // through CaptionInputFilter. Only later input is checked.
        captionEditText.setFilters(new InputFilter[] {new CaptionInputFilter()});
        // The EditText tag and the watcher share one CaptionTag object.
        captionEditText.setTag(captionWatcher.tag);
    }

    /**
     * If filterCaptionText changes the inserted chunk in any way, the whole chunk is dropped, not
     * just the offending part. For example, if "abc" came back as "ab", the result is "" and
     * nothing is inserted.
     */
    private class CaptionInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String unfilterString = source.subSequence(start, end).toString();
            String filterString = filterCaptionText(unfilterString);
            if (!unfilterString.equals(filterString)) {
                return "";
            }
            
            // Strip right-to-left characters from the input
            String strippedBidiText = stripBidiControls(filterString);
            // A changed result replaces the inserted chunk. The final null keeps the source
            // exactly as typed.
            if (!filterString.equals(strippedBidiText)) {
                return strippedBidiText;
            }
            return null;
        }
    }

    /**
     * Only the Done action finishes editing. Returning false lets the IME's default handling still
     * run.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            finishEditing();
        }
        return false;
    }

    private void setCaptionGravity(EditText editText,
                                   Alignment align) {
        int gravity = Alignment.getGravity(align);
        editText.setGravity(gravity);
    }

    /**
     * Once the caption has been edited locally, the cursor goes to the end. If the caption content
     * or the visible text equals the default text, everything is selected so that typing replaces
     * it; any other case puts the cursor at the end.
     */
    private void selectCaptionText(final String defaultText, final DynamicCaption caption) {
        if (caption.isLocalEdited()) {
            captionEditText.setSelection(captionEditText.getText().length());
        } else if ((caption.getContent() != null
                && caption.getContent().equals(
                defaultText))
                || (captionEditText.getText() != null
                && defaultText.equals("" + captionEditText.getText()))) {
            captionEditText.selectAll();
        } else {
            captionEditText.setSelection(captionEditText.getText().length());
        }
    }

    /**
     * Returns true only when ScreenUtils.removeIllegalCharactorEmoji changes non-empty input. A
     * null result counts as no emoji, and the AppConfig.isPL() flag is passed through unchanged.
     */
    private boolean containsEmoji(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return false;
        }
        String output = ScreenUtils.removeIllegalCharactorEmoji(inputString, AppConfig.isPL());
        if (output == null || output.equals(inputString)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps every char except those whose directionality is R, AL, RLE or RLO; LRE, PDF, digits
     * and Latin letters stay. For example, "a" followed by a Hebrew letter and "c" becomes "ac".
     * Null or empty input, or input that loses every char, gives "".
     */
    private String stripBidiControls(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);

            if (Character.getDirectionality(c) != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    && Character.getDirectionality(c) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                    && Character.getDirectionality(c) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                    && Character.getDirectionality(c) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                builder.append(c);
            }
        }
        if (builder.length() <= 0) {
            return "";
        }
        return builder.toString();
    }

    /**
     * First removes emoji and then illegal characters. If the rest still counts as containing
     * emoji and the caption font is not Arial, the editor switches to the slot's default face and
     * the item's default caption is renamed to Arial right away, outside saveCaption, and dirty is
     * set.
     */
    private String filterCaptionText(String string) {
        String filteredString = ScreenUtils.removeEmoji(string);
        if (!TextUtils.isEmpty(filteredString)) {
            filteredString = ScreenUtils.removeIllegalCharactor(filteredString);
        }
        DynamicCaption caption = dynamicItem.getDefaultCaption();
        String fontName = caption.getFontName();
        if (TextUtils.isEmpty(filteredString) || !containsEmoji(filteredString)
                || (fontName.equalsIgnoreCase(MugCaption.FontFamily.Arial.getValue()))) {
            return filteredString;
        }
        LayoutConfig layout = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(),
                dynamicItem.getLayoutId());
        captionEditText.setTypeface(FontCacheManager.getInstance().loadTypeface(
                layout.getDefaultCaptionSlot().faceUrl));
        try {
            caption.setFontName(MugCaption.FontFamily.Arial.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setDirty(true);
        return filteredString;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Tries the caption's font name first and then the slot's face name. It returns null when
     * DynamicManager knows neither.
     */
    private CaptionFont resolveFont(CaptionSlot captionSlot, DynamicCaption caption) {
        CaptionFont font = DynamicManager.getInstance().getFont(caption.getFontName());
        if (null != font) {
            return font;
        } else {
            return DynamicManager.getInstance().getFont(captionSlot.face);
        }
    }

    /**
     * Writes only while dirty. It copies tag.validText, so overflow text is never saved, plus any
     * chosen align, colour and font. It then marks the caption edited and adds it to the item.
     */
    private void saveCaption() {
        if (dirty) {
            CaptionTag tag;
            try {
                tag = (CaptionTag) captionEditText.getTag();
                DynamicCaption dynamicCaption = pcuView.getDynamicCaption();
                if (dynamicCaption != null && tag != null) {
                    dynamicCaption.setIsLocalEdited(true);
                    dynamicCaption.setContent(tag.validText);

                    if (!TextUtils.isEmpty(tag.align)) {
                        dynamicCaption.setAlignValue(tag.align);
                    }
                    if (!TextUtils.isEmpty(tag.color)) {
                        // Only a non-empty tag colour triggers this. getCaptionColor fills the tag
                        // colour whenever the menu asks for it.
                        pcuView.setCaptionColor();
                    }
                    if (tag.font != null) {
                        dynamicCaption.setFontName(tag.font.getFont_name());
                        dynamicCaption.setFaceUrl(tag.font.getFace_url_s());
                    }

                    dynamicCaption.setEdit(true);
                    dynamicItem.addCaption(dynamicCaption);
                }
                // Dirty is cleared even when the caption or tag is missing. A JSONException skips
                // this line, so dirty stays set.
                setDirty(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing tag counts as acceptable; only an explicit valid == false blocks finishing.
     */
    private boolean isCaptionTooLong() {
        CaptionTag tag = (CaptionTag) captionEditText.getTag();
        if (tag != null && !tag.valid) {
            showTooLongDialog();
            return true;
        }
        return false;
    }

    private void showTooLongDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.TITLE_CAPTION_TOO_LONG)
                .setMessage(R.string.TXT_MSG_CAPTION_TOO_LONG)
                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * The manager is created once per fragment, so its colour options are fixed by the background
     * in use at that moment. Every later call dismisses it and then reapplies the delay, the font
     * list, the layout listener and show.
     */
    public void showCaptionMenu() {
        if (captionMenuManager != null) {
            captionMenuManager.dismiss(false);
        }
        
        if (captionMenuManager == null) {
            // The background's text colours replace the global palette when the list is non-empty.
            // A null palette becomes an empty array.
            int[] colorOptions = DynamicManager.getInstance().getColors();
            BackgroundConfig backgroundConfig = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(),
                    dynamicItem.getLayoutId()).getBackground(dynamicItem.getBackgroundId());
            if (backgroundConfig !=  null) {
                ArrayList<String> supportColors = backgroundConfig.textColors;
                if (supportColors != null && supportColors.size() > 0) {
                    int[] specialColors = new int[supportColors.size()];
                    for (int i = 0; i < supportColors.size(); i++) {
                        specialColors[i] = ScreenUtils.colorWithHexString(supportColors.get(i));
                    }
                    colorOptions = specialColors;
                }
            } 
            captionMenuManager = new WDCaptionMenuManager(getActivity(), colorOptions == null ? new int[0] : colorOptions
                    , new CaptionMenuListener()
                    , true, false, false, false);
        }
        captionMenuManager.setTabAnimDelayMillis(50);
        captionMenuManager.updateMenuFontList(DynamicManager.getInstance().getFonts());
        captionMenuManager.setLayoutChangedListener(layoutType -> adjustBottomMargin(layoutType));
        captionMenuManager.show(getActivity(), false, null);
    }

    private class CaptionMenuListener implements MenuListener {

        @Override
        public void onClickText() {
            if (getActivity() != null) {
                ScreenUtils.showSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
            }
        }

        @Override
        public void onClickTextName(CaptionFont font, CaptionFont pluginFont) {
            // tag.font is set before the text is re-set. Setting the same text again re-runs
            // afterTextChanged, which fits the text again with the new font and moves the cursor
            // to the end.
            pcuView.setCaptionFont(font);
            captionEditText.setTypeface(font.getTypeface());
            applyFontSize(font);
            if (captionWatcher != null) {
                captionWatcher.tag.font = font;
            }

            Editable editable = captionEditText.getText();
            if (!TextUtils.isEmpty(editable)) {
                captionEditText.setText(captionEditText.getText());
                captionEditText.setSelection(editable.length());
            }
            setDirty(true);
        }

        @Override
        public void onClickTextColor(String hexColor) {
            // Records the hex value in the tag so saveCaption knows a colour was chosen.
            pcuView.setCaptionColor(hexColor);
            if (captionWatcher != null) {
                captionWatcher.tag.color = hexColor;
            }
            setDirty(true);
        }

        @Override
        public void onClickTextAlign(Alignment align) {
            pcuView.setCaptionAlign(align);
            setCaptionGravity(captionEditText, align);
            if (captionWatcher != null) {
                // Stored as the alignment's string value. saveCaption copies it with
                // setAlignValue.
                captionWatcher.tag.align = align.getValue();
            }
            setDirty(true);
        }

        /**
         * Size choices are ignored here; the font sets the size through applyFontSize.
         */
        @Override
        public void onClickTextSize(CaptionSize captionSize) {
        }

        @Override
        public void hideViewSoftKeyboard() {
            ScreenUtils.hideSoftKeyboard(getContext(), getView());
        }

        /**
         * The color comes from the caption first, then the background's defaultTextColor, then the
         * slot's color. It is also copied into the tag, so a later save will call
         * setCaptionColor.
         */
        @Override
        public String getCaptionColor() {
            String captionColor = dynamicItem.getDefaultCaption().getColor();
            if (TextUtils.isEmpty(captionColor)) {
                LayoutConfig layoutConfig = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(), dynamicItem.getLayoutId());
                BackgroundConfig backgroundConfig= layoutConfig.getBackground(dynamicItem.getBackgroundId());
                if (backgroundConfig != null && !TextUtils.isEmpty(backgroundConfig.defaultTextColor)) {
                    captionColor = backgroundConfig.defaultTextColor;
                } else {
                    captionColor = ScreenUtils.hexStringForColor(layoutConfig.getDefaultCaptionSlot().color);
                }
            }
            if (captionWatcher != null) {
                captionWatcher.tag.color = captionColor;
            }
            return captionColor;
        }

        @Override
        public Alignment getCaptionAlign() {
            return dynamicItem.getDefaultCaption().getAlign();
        }

        @Override
        public CaptionFont getCaptionFont() {
            // Returns null when the caption's font name is unknown to DynamicManager.
            return DynamicManager.getInstance().getFont(dynamicItem.getDefaultCaption().getFontName());
        }

        @Override
        public CaptionSize getCaptionSize() {
            return null;
        }
    }

    /**
     * The result of the last fit. validText is the part the slot can hold, remainder is what
     * overflows, and valid is false when something does not fit. clear() leaves font, colour and
     * align alone, so menu choices survive each keystroke.
     */
    public static class CaptionTag {
        boolean valid = true;
        String remainder;
        String validText;
        CaptionFont font;
        String color;
        String align;

        public CaptionTag() {
            super();
            clear();
        }

        public void clear() {
            valid = true;
            remainder = "";
            validText = "";
        }
    }

    class CaptionTextWatcher implements TextWatcher {
        /**
         * Set after the default text has been stripped once and never reset, so each watcher
         * strips the default text at most once.
         */
        boolean skipNextChange = false;

        EditText editText;
        CaptionTag tag = new CaptionTag();
        private ForegroundColorSpan normalSpan;
        private ForegroundColorSpan invalidSpan;
        DynamicCaption caption;
        CaptionSlot captionSlot;
        String captionColor;

        public CaptionTextWatcher(
                EditText editText, DynamicCaption caption, CaptionSlot captionSlot) {
            super();
            this.editText = editText;
            this.caption = caption;
            this.captionSlot = captionSlot;
            // Seeded with the current text so that pressing Done without typing still saves what
            // is shown.
            tag.validText = editText.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable insert) {
            String startText = insert.toString();

            // Before the first local edit, text that contains the slot default plus more has the
            // default removed. For example, default "Your text" with "Your textA" leaves "A". The
            // watcher is detached around setText so this change does not call it again.
            if (!caption.isLocalEdited()) {
                if (!TextUtils.isEmpty(captionSlot.defaultText)) {
                    if (insert.toString().contains(captionSlot.defaultText)
                            && !insert.toString().equals(captionSlot.defaultText)
                            && !skipNextChange) {
                        startText = insert.toString().replace(captionSlot.defaultText, "");
                        insert = Editable.Factory.getInstance().newEditable(startText);
                        editText.removeTextChangedListener(this);
                        editText.setText(startText);
                        editText.setSelection(startText.length());
                        editText.addTextChangedListener(this);
                        skipNextChange = true;
                    }
                }
            }

            captionColor = caption.getColor();

            MaskCaptionInfo.TextLayout bestFit = null;
            String validText = null;
            if (!TextUtils.isEmpty(insert.toString())) {
                tag.clear();
                // maxCount of -1 means no character limit, in which case the caption view's fitted
                // text decides what is valid.
                int maxLength = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(),
                        dynamicItem.getLayoutId()).getDefaultCaptionSlot().maxCount;
                // The caption view re-lays the text, using the menu-chosen font if there is one,
                // otherwise resolveFont. Without a caption view there is no fit result.
                bestFit = pcuView.getCaptionView() != null
                        ? pcuView.getCaptionView().refreshCaptionContentAndFontSize(
                                caption, startText,
                        tag.font != null ? tag.font : resolveFont(captionSlot, caption))
                        : null;

                // Example: maxLength 10 and "Hello world!" give validText "Hello worl" and
                // remainder "d!", so tag.valid becomes false. If validText ends up empty, the
                // cleared tag stays valid with empty text.
                if (maxLength != -1) {
                    validText =
                            startText.length() > maxLength
                                    ? startText.substring(0, maxLength)
                                    : startText;
                } else if (bestFit != null) {
                    validText = bestFit.text;
                }
                if (!TextUtils.isEmpty(validText)) {
                    if (!startText.equals(validText)) {
                        String remainder = startText.substring(validText.length());
                        char remainderChar = remainder.charAt(0);
                        // If the last kept char and the first cut char together form an emoji,
                        // such as a surrogate pair split at the limit, that char moves into
                        // validText so the pair stays whole.
                        if (ScreenUtils.isEmojiString(String.valueOf( new char[] {validText.charAt(validText.length() - 1) ,remainderChar}))) {
                            validText = validText + remainderChar;
                            remainder = remainder.substring(1);
                        } 
                        tag.valid = remainder.isEmpty();
                        tag.validText = validText;
                        tag.remainder = remainder; 
                    } else {
                        // The whole text fits the count, but in a multi-line slot, a fitted text
                        // that differs from it still marks the tag invalid.
                        if (captionSlot.isMultiLine() && bestFit != null && !startText.equals(bestFit.text)) {
                            tag.valid = false;
                        } else {
                            tag.valid = true;
                        }
                        tag.validText = startText;
                    }
                } 
            } else {
                tag.valid = true;
                tag.validText = "";
                tag.remainder = "";
            }
            // Removes every previous ForegroundColorSpan so colours from the last pass do not pile
            // up.
            if (normalSpan != null) {
                ForegroundColorSpan[] spans = insert.getSpans(0, insert.length(), ForegroundColorSpan.class);
                for(ForegroundColorSpan span: spans)  {
                    insert.removeSpan(span);
                }
            }
            if (invalidSpan != null) {
                ForegroundColorSpan[] spans = insert.getSpans(0, insert.length(), ForegroundColorSpan.class);
                for(ForegroundColorSpan span: spans)  {
                    insert.removeSpan(span);
                }
            }
            if (normalSpan == null) {
                normalSpan = new ForegroundColorSpan(Color.BLACK);
            } else {
                if (normalSpan.getForegroundColor() != Color.BLACK) {
                    ForegroundColorSpan[] spans = insert.getSpans(0, insert.length(), ForegroundColorSpan.class);
                    for(ForegroundColorSpan span: spans)  {
                        insert.removeSpan(span);
                    }
                    normalSpan = new ForegroundColorSpan(Color.BLACK);
                }
            }
            
            // Black covers the valid part. In the 12-char example, 0 to 10 is black and 10 to 12
            // gets the invalid colour, and the parent background turns to the invalid colour too.
            insert.setSpan(normalSpan, 0, tag.validText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!tag.valid) {
                if (invalidSpan == null) {
                    invalidSpan = new ForegroundColorSpan(getResources().getColor(R.color.invalid_caption_color));
                }
                insert.setSpan(invalidSpan, tag.validText.length(), insert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((View) editText.getParent()).setBackgroundResource(R.color.invalid_caption_color);
            } else {
                ((View) editText.getParent()).setBackgroundResource(R.color.button_light_color);
            }
            // The preview receives only the valid text, so overflow is never drawn on the product.
            pcuView.updateCaption(tag.validText, bestFit);
        }
    }

    /**
     * Layout type 0 sets a 53 dp bottom margin. Any other type lifts the caption box above the
     * menu's content and tab height plus 15 dp, right away when the keyboard is visible and after
     * 120 ms otherwise. When the keyboard is hidden, it also scrolls the card to the caption.
     */
    private void adjustBottomMargin(int layoutType) {
        if (layoutType == 0) {
            captionLayout.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout.LayoutParams) captionLayout.getLayoutParams()).bottomMargin = ScreenUtils.dipToPixels(53);
                    captionLayout.requestLayout();
                }
            });
        } else {
            if (menuState > 0) {
                return;
            }

            int delay = 120;
            if (keyboardVisible) {
                delay = 0; // Keyboard already visible, update immediately
            }

            // adjust bottom margin after keyboard shown
            captionLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) captionLayout.getLayoutParams();
                    // This margin is the sum of the menu tab view's content height, its tab height
                    // and 15, converted from dp to pixels.
                    layoutParams.bottomMargin = ScreenUtils.dipToPixels(WDCaptionMenuTabView.contentHeight + WDCaptionMenuTabView.tabHeight + 15);
                    captionLayout.setLayoutParams(layoutParams);
                    if (!keyboardVisible) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (captionSlotHeight <= 0) {
                                    computeCaptionSlotHeight();
                                }
                                scrollView.smoothScrollTo(0, (int) (captionSlotHeight * 0.45f));
                            }
                        });
                    }
                }
            }, delay);
        }
        menuState = layoutType;
    }
    
    /**
     * Uses the font's edit size in sp. A size of 0 or less falls back to the same 20 sp that
     * setupCaptionEditor starts with.
     */
    private void applyFontSize(CaptionFont font) {
        int fontSize = font.getEditFontSize();
        if (fontSize <= 0) {
            fontSize = 20;
        }
        captionEditText.setTextSize(fontSize);
    }
}
