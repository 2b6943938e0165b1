/*
 * Shows a live notification preview inside a RelativeLayout and lets the user reposition, resize
 * and restyle it in place. The preview is a FrameLayout holding an overlay container that wraps a
 * RemoteViews notification built from the current NotificationTheme. A tap on the preview, single
 * or double depending on tapMode, opens the editor. The editor adds a ResizableBoundsView directly
 * above the preview and an edit panel below it. Bounds callbacks rewrite the preview's margins and
 * size, a finished gesture saves them through UiPrefs, and spinner and colour changes update the
 * theme, write Prefs under "ui" and restyle the existing preview without rebuilding it.
 */
package raldezo.gesture.common.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import raldezo.common.utils.NotificationUtils;
import raldezo.gesture.common.R;
import raldezo.material.preferences.ColorPickerDialog;
import raldezo.notification.NotificationListAdapter;
import raldezo.notification.utils.GestureHelper;
import raldezo.notification.utils.NotificationTheme;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

/**
 * Listens for the edit panel's buttons and spinners, the bounds view's drag callbacks and the
 * preview's taps, all sharing the single settings object.
 */
@TargetApi(18)
public final class NotificationPreviewEditor implements View.OnClickListener, Spinner.OnItemSelectedListener, ResizableBoundsView.SizeEditorListener,
        GestureHelper.TapListener{
    /**
     * Holds the theme values that drive the preview and are written back to Prefs as the user
     * edits them.
     */
    private NotificationTheme settings;
    ViewGroup previewFrame;
    /**
     * Wraps the inflated notification view, or is null while visibility is 2; the colour and
     * visibility handlers treat child 0 as the notification view.
     */
    private ViewGroup overlayContainer;
    /**
     * Non-null exactly while the editor is shown, which lets showEditOverlay ignore repeated taps.
     */
    private ResizableBoundsView boundsView;

    private View editPanel;

    public NotificationPreviewEditor(RelativeLayout parent, RelativeLayout.LayoutParams previewFrameParams){
        final Context activity = parent.getContext();
        settings = new NotificationTheme(activity);
        previewFrame = new FrameLayout(activity);
        parent.addView(previewFrame, previewFrameParams);

        rebuildPreview();
    }

    /**
     * Sets the stored position first and only then attaches the listener, so the selection is
     * already in place before this object receives selection events.
     */
    private static void selectSpinnerSilenetly(Spinner spinner, int selection, Spinner.OnItemSelectedListener listener) {
        spinner.setSelection(selection, false);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Builds a fresh notification view and inserts its container at index 0 of previewFrame,
     * keeping it beneath any other children there. Visibility 1 tints the views, and any other
     * shown value sets the text colour instead.
     */
    private void rebuildPreview(){
        // content visibility 2 shows no preview at all
        if (settings.contentVisibility == 2) {
            return;
        }
        final Context activity = previewFrame.getContext();
        RemoteViews contentView = NotificationUtils.buildNotification(activity, "Demo notification", getTapHint(), null).contentView;
        View inflatedView = contentView.apply(activity.getApplicationContext(), previewFrame);
        if (settings.contentVisibility == 1){
            NotificationListAdapter.tintRecursive(inflatedView, settings.textColor);
        } else{
            NotificationListAdapter.setTextColorRecursive(inflatedView, settings.textColor);
        }
        overlayContainer = new FrameLayout(activity);
        settings.applyBackgroundsAndTaps(overlayContainer, inflatedView, this);
        overlayContainer.addView(inflatedView);
        previewFrame.addView(overlayContainer, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private CharSequence getTapHint() {
        return settings.tapMode == 0 ? "Double tap to edit" : "Single tap to edit";
    }

    /**
     * The bounds view copies the preview's laid-out edges, so a zero-size preview would give it a
     * zero-size rectangle. This defers until a layout pass gives a positive size, then removes the
     * listener so the editor opens only once.
     */
    public final void showEditorWhenLaidOut(){
        if (previewFrame.getWidth() == 0 || previewFrame.getHeight() == 0){
            previewFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (previewFrame.getWidth() <= 0 || previewFrame.getHeight() <= 0) { return; }
                    previewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showEditOverlay();
                }
            });
        } else {
            showEditOverlay();
        }
    }

    @Override
    public final void onBoundsChanged(int l, int t, int r, int b) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
        lp.leftMargin = l;
        lp.topMargin = t;
        lp.width = r - l;
        lp.height = b - t;
        previewFrame.setLayoutParams(lp);
    }

    /**
     * The bounds view goes at previewFrameIndex + 1 and the panel at + 2, so both draw above the
     * preview. The panel is anchored below the preview through makeBottomPanelLp.
     */
    public final void showEditOverlay() {
        if (boundsView != null) { return; }
        final Context activity = previewFrame.getContext();
        RelativeLayout mainFrame = (RelativeLayout) previewFrame.getParent();
        int previewFrameIndex = mainFrame.indexOfChild(previewFrame);
        boundsView = new ResizableBoundsView(activity, previewFrame.getLeft(), previewFrame.getTop(), previewFrame.getRight(), previewFrame.getBottom());
        boundsView.setSizeEditorListener(this);
        mainFrame.addView(boundsView, previewFrameIndex + 1);
        editPanel = View.inflate(activity, R.layout.edit_notification, null);
        Spinner tapModeSpinner = (Spinner) editPanel.findViewById(R.id.tap_mode);
        selectSpinnerSilenetly(tapModeSpinner, settings.tapMode, this);
        Spinner visibilitySpinner = (Spinner) editPanel.findViewById(R.id.content_visibility);
        selectSpinnerSilenetly(visibilitySpinner, settings.contentVisibility, this);
        editPanel.findViewById(R.id.center_h).setOnClickListener(this);
        editPanel.findViewById(R.id.bg_color).setOnClickListener(this);
        editPanel.findViewById(R.id.text_color).setOnClickListener(this);
        mainFrame.addView(editPanel, previewFrameIndex + 2, makeBottomPanelLp(previewFrame));
    }

    /**
     * RelativeLayout rules refer to views by id, so a view without one is given R.id.tmp before
     * the BELOW and ALIGN_LEFT/ALIGN_RIGHT rules are added.
     */
    static RelativeLayout.LayoutParams makeBottomPanelLp(View above) {
        if (above.getId() == View.NO_ID){ above.setId(R.id.tmp); }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_LEFT, above.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, above.getId());
        lp.addRule(RelativeLayout.BELOW, above.getId());
        return lp;
    }

    @Override
    public final void onGestureEnd(){
        RelativeLayout mainFrame = (RelativeLayout) previewFrame.getParent();
        RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
        UiPrefs.saveLayoutInts(previewFrame.getContext(), plp.leftMargin, plp.topMargin, plp.width, plp.height, mainFrame.getWidth() - plp.width - plp.leftMargin);
    }

    @Override
    public final void onOutsideTouch(){ hideEditors(); }

    /**
     * Nulling both fields lets a later tap rebuild the editor through showEditOverlay.
     */
    final void hideEditors(){
        ViewUtils.removeFromParent(boundsView);
        boundsView = null;
        ViewUtils.removeFromParent(editPanel);
        editPanel = null;
    }

    @Override
    public final void onClick(View v){
        int id = v.getId();
        // Uses the bounds view's own width as the centring span. For example, a view width of 1080
        // and a rectangle width of 400 give left 340 and right 740.
        if (id == R.id.center_h) {
            // center the bounds horizontally, keeping their width
            float width = boundsView.right - boundsView.left;
            boundsView.left = (boundsView.getWidth() - width) / 2.0F;
            boundsView.right = width + boundsView.left;
            boundsView.invalidate();
            // Reports the change exactly as a finished drag would, so the preview moves and the
            // new layout is saved.
            if (boundsView.listener != null) {
                boundsView.listener.onBoundsChanged((int) boundsView.left, (int) boundsView.top, (int) boundsView.right, (int) boundsView.bottom);
                boundsView.listener.onGestureEnd();
            }
        } else if (id == R.id.bg_color){
            ColorPickerDialog dialog = new ColorPickerDialog(v.getContext(), settings.backgroundColor);
            dialog.setTitle("Notification background color");
            dialog.listener = new ColorPickerDialog.OnColorSelectedListener() {
                @Override public void onColorSelected(int c) {
                    settings.backgroundColor = c;
                    // Ripple colour is resolved from the new background before backgrounds are
                    // applied again.
                    settings.resolveRipple();
                    Prefs.setInt(settings.context, "ui", "notif_bg_color", c);
                    if (overlayContainer != null) {
                        settings.applyBackgrounds(overlayContainer, overlayContainer.getChildAt(0));
                    }
                }
            };
            dialog.show();
        } else if (id == R.id.text_color){
            ColorPickerDialog dialog = new ColorPickerDialog(v.getContext(), settings.textColor);
            dialog.setTitle("Notification text color");
            dialog.listener = new ColorPickerDialog.OnColorSelectedListener() {
                @Override public void onColorSelected(int c) {
                    settings.textColor = c;
                    Prefs.setInt(settings.context, "ui", "notif_text_color", c);
                    if (overlayContainer != null) {
                        // Mirrors rebuildPreview: tint mode touches only the notification view,
                        // while text-colour mode walks the whole container.
                        if (settings.contentVisibility == 1) {
                            NotificationListAdapter.tintRecursive(overlayContainer.getChildAt(0), c);
                        } else {
                            NotificationListAdapter.setTextColorRecursive(overlayContainer, c);
                        }
                    }
                }
            };
            dialog.show();
        }
    }

    @Override public final void onDoubleTap(View v) { if (settings.tapMode == 0) { showEditorWhenLaidOut(); } }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.tap_mode){
            settings.tapMode = position;
            Prefs.setInt(settings.context, "ui", "tap_mode", position);
            if (overlayContainer != null) {
                // Looks up the platform's "text" id at run time; getIdentifier returns 0 when no
                // such id exists, in which case the hint is left unchanged.
                int detailTextId = previewFrame.getResources().getIdentifier("text", "id", "android");
                if (detailTextId != 0){
                    TextView detailText = (TextView) overlayContainer.findViewById(detailTextId);
                    if (detailText != null){
                        detailText.setText(getTapHint());
                    }
                }
            }
        } else if (parentId == R.id.content_visibility) {
            settings.contentVisibility = position;
            Prefs.setInt(settings.context, "ui", "content_visibility", position);
            // The old container is removed before the rebuild, so switching to 0 never leaves two
            // previews stacked.
            if (settings.contentVisibility == 0){
                ViewUtils.removeFromParent(overlayContainer);
                rebuildPreview();
            } else if (settings.contentVisibility == 1){
                // A null container means the previous mode was 2, so the preview has to be built
                // from scratch.
                if (overlayContainer == null){
                    rebuildPreview();
                } else {
                    NotificationListAdapter.tintRecursive(overlayContainer.getChildAt(0), settings.textColor);
                }
            } else if (settings.contentVisibility == 2){
                ViewUtils.removeFromParent(overlayContainer);
                overlayContainer = null;
            }
        }
    }

    @Override public final void onNothingSelected(AdapterView<?> parent) {}

    @Override public final void onSingleTap(View v) { if (settings.tapMode == 1) { showEditorWhenLaidOut(); } }
}
