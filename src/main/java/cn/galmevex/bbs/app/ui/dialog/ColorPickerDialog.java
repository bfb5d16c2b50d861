package cn.galmevex.bbs.app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.common.dialog.BaseDialog;
import cn.galmevex.bbs.common.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 选择颜色
 */

public class ColorPickerDialog extends BaseDialog {

    private ImageView preview;
    private View detailPanel, editPanel;
    private EditText editText;
    private ColorSwatchHolder[] swatches;

    /**
     * Grid size: one cell per entry of colorNames plus a final custom-entry cell, so 19 names give
     * 20 cells.
     */
    private int colorCount = 20;
    private String[] colorNames = {"red", "pink", "purple", "deep_purple", "indigo",
            "blue", "light_blue", "cyan", "teal", "green", "light_green", "lime",
            "yellow", "amber", "orange", "deep_orange", "brown", "grey", "blue_grey"};
    /**
     * Starts on the custom cell, so accepting without touching the grid validates the typed hex
     * text.
     */
    private int selectedIndex = colorCount - 1;

    /**
     * Index into swatches of the shade that gets the black ring; 2 is the middle swatch, the 500
     * shade.
     */
    private int selectedSwatch = 2;
    /**
     * ARGB value resolved from a color resource; it is reported when a palette cell rather than
     * the custom cell is selected.
     */
    private int selectedColor;
    private int borderWidth;

    private OnColorPickListener listener;

    public interface OnColorPickListener {
        void onPickColor(String color);
    }

    private class ColorSwatchHolder {
        View root;
        CircleImageView circle;
        int color;

        ColorSwatchHolder(View root) {
            this.root = root;
            this.circle = root.findViewById(R.id.image);
        }
    }

    private class ColorAdapter extends BaseAdapter {

        class ColorItemHolder {
            CircleImageView swatch;
        }

        int getColorResId(int index) {
            // Builds a resource name such as md_red_500 for index 0 and looks it up among the app
            // package's color resources.
            String resourceName = "md_" + colorNames[index] + "_500";
            return activity.getResources().getIdentifier(resourceName, "color", activity.getPackageName());
        }

        @Override
        public int getCount() {
            return colorCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            ColorItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_color_picker_item, parent, false);
                holder = new ColorItemHolder();
                holder.swatch = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ColorItemHolder) convertView.getTag();
            }
            // The last cell is the custom entry: a fixed icon with a black border instead of a
            // palette color.
            if (position == colorCount - 1) {
                holder.swatch.setBorderColor(Color.BLACK);
                holder.swatch.setImageResource(R.mipmap.ic_color_picker_custom);
            } else {
                int resId = getColorResId(position);
                holder.swatch.setImageResource(resId);
                int borderColor = ResourcesCompat.getColor(activity.getResources(), resId, null);
                // The selected palette cell gets a black ring; the others get a ring in their own
                // color, so the ring blends in.
                holder.swatch.setBorderColor(position == selectedIndex ? Color.BLACK : borderColor);
                holder.swatch.setBorderWidth(borderWidth);
            }
            return convertView;
        }
    }

    public ColorPickerDialog(Context context) {
        super(context);
    }

    private void onSwatchClick(int index, View view) {
        selectedSwatch = index;
        // Resolves the stored resource id to ARGB so that accept reports the chosen shade.
        selectedColor = ResourcesCompat.getColor(activity.getResources(), swatches[index].color, null);
        updateSwatchBorders();
    }

    private void onGridItemClick(ColorAdapter adapter, AdapterView parent, View view, int index, long id) {
        // Custom cell: shows the edit panel and selects all of its text so that typing replaces
        // it; selectedColor is left as it was and is not used on accept.
        if (index == colorCount - 1) {
            selectedIndex = index;
            adapter.notifyDataSetChanged();
            editPanel.setVisibility(View.VISIBLE);
            detailPanel.setVisibility(View.GONE);
            editText.requestFocus();
            editText.setSelection(0, editText.length());
        } else {
            selectedIndex = index;
            // The picked palette's 500 color becomes the pending color, which matches the middle
            // swatch that applyShade selects.
            selectedColor = ResourcesCompat.getColor(activity.getResources(), adapter.getColorResId(index), null);
            adapter.notifyDataSetChanged();
            editPanel.setVisibility(View.GONE);
            detailPanel.setVisibility(View.VISIBLE);
            applyShade(colorNames[index]);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard that the custom panel may have opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void applyShade(String colorName) {
        // One shade suffix per detail swatch, in swatch order: "red" yields md_red_100 through
        // md_red_900.
        String[] shades = {"100", "300", "500", "700", "900"};
        for (int i = 0; i < shades.length; i++) {
            String colorId = "md_" + colorName + "_" + shades[i];
            int resourceId = activity.getResources().getIdentifier(colorId, "color", activity.getPackageName());
            swatches[i].circle.setImageResource(resourceId);
            // color holds the resource id, which onSwatchClick and updateSwatchBorders resolve to ARGB.
            swatches[i].color = resourceId;
        }
        // Moves the highlight back to the middle swatch every time a new palette is picked.
        selectedSwatch = 2;
        updateSwatchBorders();
    }

    private void onAcceptClick(View view) {
        // Only the custom entry needs validation; invalid text shows a toast and keeps the dialog
        // open.
        if (selectedIndex == colorCount - 1 && !isValidHex(editText.getText().toString())) {
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showToast("请输入正确的十六进制颜色值");
            } else {
                Toast.makeText(activity, "请输入正确的十六进制颜色值", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (selectedIndex == colorCount - 1) {
                // The typed text is passed on as entered, so its case is kept: "3366cc" becomes
                // "#3366cc".
                listener.onPickColor("#" + editText.getText().toString());
            } else {
                // Drops the two alpha digits: 0xFF3366CC prints as "ff3366cc", becomes "3366cc",
                // and is reported as "#3366CC".
                String color = "#" + Integer.toHexString(selectedColor).substring(2).toUpperCase();
                listener.onPickColor(color);
            }
            dismiss();
        }
    }

    private boolean isValidHex(String color) {
        // String.matches needs the whole string to match, so exactly six hex digits pass: "12abEF"
        // is accepted, while "#12abEF" and "fff" are not.
        String pattern = "([0-9]|[A-F]|[a-f]){6}";
        return color.matches(pattern);
    }

    private void updateSwatchBorders() {
        // Reads each swatch's resource id, so applyShade must already have filled all five.
        for (int i = 0; i < 5; i++) {
            int color = ResourcesCompat.getColor(activity.getResources(), swatches[i].color, null);
            swatches[i].circle.setBorderColor(i == selectedSwatch ? Color.BLACK : color);
            swatches[i].circle.setBorderWidth(borderWidth);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }


    public ColorPickerDialog setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_color_picker;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A 4 dp ring width converted to pixels for the current screen; grid cells and swatches
        // both use it.
        borderWidth = ViewUtils.dpToPx(activity, 4);

        setCancelable(true);

        GridView gridView = findViewById(R.id.grid);
        ColorAdapter adapter = new ColorAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, i, l)
                -> onGridItemClick(adapter, parent, view, i, l));

        detailPanel = findViewById(R.id.detail_panel);
        swatches = new ColorSwatchHolder[5];
        swatches[0] = new ColorSwatchHolder(findViewById(R.id.detail_1));
        swatches[1] = new ColorSwatchHolder(findViewById(R.id.detail_2));
        swatches[2] = new ColorSwatchHolder(findViewById(R.id.detail_3));
        swatches[3] = new ColorSwatchHolder(findViewById(R.id.detail_4));
        swatches[4] = new ColorSwatchHolder(findViewById(R.id.detail_5));
        for (int i = 0; i < 5; i++) {
            int idx = i;
            // Copies i into an effectively final local so that each listener captures its own
            // index.
            swatches[i].root.setOnClickListener(v -> onSwatchClick(idx, v));
        }
        editPanel = findViewById(R.id.edit_panel);
        preview = findViewById(R.id.preview);
        editText = findViewById(R.id.edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The preview only changes when the text is six valid hex digits; partial input
                // leaves the last valid color shown.
                if (isValidHex(s.toString())) {
                    preview.setBackgroundColor(Color.parseColor("#" + s.toString()));
                }
            }
        });
        // Selects any initial text so that the first keystroke replaces it.
        editText.setSelection(0, editText.length());

        TextView btnCancel = findViewById(R.id.button_cancel);
        TextView btnAccept = findViewById(R.id.button_accept);
        btnCancel.setOnClickListener(v -> onCancelClick(v));
        btnAccept.setOnClickListener(v -> onAcceptClick(v));
    }
}
