/*
 * Feeds the picker grid: position 0 is always a camera tile, and positions 1 onward show the
 * images from setItems, each with a checkbox and a cover overlay when picked. Picked URIs are held
 * in selectedUris up to maxSelection, and every checkbox click reports the current count through
 * AdapterListener; the camera tile reports onCapture. The owning screen calls setListener and
 * setMaxSelection before clicks arrive, and it reads the picked list through getSelectedUris.
 */
package cn.galmevex.bbs.app.feature.gallery;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.common.util.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends RecyclerView.Adapter
{
    private BaseActivity context;
    private List<Uri> items;
    /**
     * Keeps the order in which images were picked and survives setItems, so onBindViewHolder
     * matches picks against new items by URI equality.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    private int maxSelection;
    private AdapterListener listener;

    GalleryAdapter(BaseActivity context)
    {
        this.context = context;
    }

    private static void doNothing(View v)
    {

    }

    @SuppressWarnings("unused")
    private void onItemCheckChanged(ItemViewHolder holder, Uri item, View v)
    {
        CheckBox checkBox = (CheckBox)v;
        // The CheckBox has already toggled when the click arrives, so isChecked is the new state.
        if(checkBox.isChecked())
        {
            // At the limit the pick is refused and the box is unchecked again; for example, with
            // maxSelection 9 and nine picked, a tenth click shows the message and the list stays
            // at nine.
            if(selectedUris.size() == maxSelection)
            {
                context.showMessage("您最多只能选择" + maxSelection + "张照片");
                holder.checkBox.setChecked(false);
            }
            else
            {
                selectedUris.add(item);
                holder.cover.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            selectedUris.remove(item);
            holder.cover.setVisibility(View.GONE);
        }
        // Runs on every click, including a refused one, so the listener can receive an unchanged
        // count.
        if(listener != null)
            listener.onSelectionChanged(selectedUris.size());
    }

    @SuppressWarnings("unused")
    private void onCameraClick(View v)
    {
        if(listener != null)
            listener.onCapture();
    }

    @Override
    public int getItemCount()
    {
        // One extra slot for the camera tile, so a null or empty list still shows it: 0 images
        // gives a count of 1 and 5 images give 6.
        return (items == null) ? 1 : (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is the camera tile and type 1 an image; onCreateViewHolder inflates one layout
        // per type and wraps both in ItemViewHolder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType)
    {
        View view;
        if(viewType == 0)
            view = LayoutInflater.from(context).inflate(R.layout.activity_gallery_camera, parent, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.activity_gallery_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ItemViewHolder viewHolder = (ItemViewHolder)holder;
        if(position == 0)
        {
            viewHolder.itemView.setOnClickListener(this::onCameraClick);
        }
        else
        {
            // Shifted by one because position 0 is the camera tile, so position 3 shows items[2].
            Uri item = items.get(position - 1);
            // Glide loads the image scaled to 300 by 300 and centre-cropped.
            Glide.with(context).load(item).apply(
                new RequestOptions().override(300, 300).centerCrop()).into(viewHolder.image);
            // Checkbox and cover are set on every bind because a recycled holder keeps the state
            // of the item it showed before.
            if(selectedUris.contains(item))
            {
                viewHolder.checkBox.setChecked(true);
                ViewUtils.setVisibility(viewHolder.cover, View.VISIBLE);
            }
            else
            {
                viewHolder.checkBox.setChecked(false);
                ViewUtils.setVisibility(viewHolder.cover, View.GONE);
            }
            // The listener is rebound with this item so a recycled holder doesn't act on its
            // previous URI.
            viewHolder.checkBox.setOnClickListener(v -> onItemCheckChanged(viewHolder, item, v));
            viewHolder.image.setOnClickListener(GalleryAdapter::doNothing);
        }
    }

    void setListener(AdapterListener listener)
    {
        this.listener = listener;
    }

    void setItems(List<Uri> items)
    {
        this.items = items;
        // Redraws the whole grid; picks are not cleared.
        notifyDataSetChanged();
    }

    ArrayList<Uri> getSelectedUris()
    {
        // Returns the adapter's own list rather than a copy.
        return selectedUris;
    }

    void setMaxSelection(int maxSelection)
    {
        this.maxSelection = maxSelection;
    }

    interface AdapterListener
    {
        void onCapture();
        void onSelectionChanged(int selectCount);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image;
        CheckBox checkBox;
        View cover;

        ItemViewHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.checkbox);
            cover = itemView.findViewById(R.id.cover);
        }
    }
}
