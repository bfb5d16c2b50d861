/*
 * Shows a grid of 42 animated images loaded from app assets and, when one is tapped, appends a
 * bracketed code for its position to the bound input field. The host must call setEditText before
 * taps for anything to be inserted; without a field, taps do nothing. onAttach stores the context,
 * and onCreateView later hands it to the grid adapter. The grid position is the one key shared by
 * the image file name and the inserted code: position 5 loads ema5.gif and inserts [ema5].
 */
package cn.galmevex.bbs.app.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import cn.galmevex.bbs.app.R;

public class EmaEmojiFragment extends Fragment {
    private Context context;
    private EditText editText;

    /**
     * Position 3 appends "[ema3]". TextView.append adds it at the end of the existing text, not at
     * the cursor.
     */
    private void onEmojiClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText != null) {
            editText.append("[ema" + String.valueOf(position) + "]");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.richtext_emoji_gird, container, false);

        // Uses the context saved in onAttach. The fragment lifecycle runs onAttach before
        // onCreateView, so the context is already set here.
        EmaGridAdapter adapter = new EmaGridAdapter(context);
        GridView gridView = contentView.findViewById(R.id.grid);
        gridView.setAdapter(adapter);//设置GridView的适配器
        gridView.setOnItemClickListener((p, v, pos, id) -> onEmojiClick(p, v, pos, id));
        return contentView;
    }

    /**
     * Returns this, so a caller can create the fragment and bind the field in one expression.
     */
    public EmaEmojiFragment setEditText(EditText editText) {
        this.editText = editText;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Items carry no data objects, so getItem returns null. Each cell is identified only by its
     * position, which getItemId also returns as the id.
     */
    private class EmaGridAdapter extends BaseAdapter {
        /**
         * Positions 0 to 41 each need a matching ema asset file.
         */
        private static final int COUNT = 42;
        private Context context;

        EmaGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmaGridViewHolder holder;
            // A new cell keeps its holder in the view tag, so on reuse findViewById is skipped.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.richtext_emoji_gird_item, parent, false);
                holder = new EmaGridViewHolder();
                holder.imageView = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (EmaGridViewHolder) convertView.getTag();
            }
            // The load runs on every bind, so Glide replaces the image a recycled cell showed for
            // its old position.
            String url = "file:///android_asset/ems/ema" + position + ".gif";
            Glide.with(context).load(url).into(holder.imageView);
            return convertView;
        }

        private class EmaGridViewHolder {
            public ImageView imageView;
        }
    }
}
