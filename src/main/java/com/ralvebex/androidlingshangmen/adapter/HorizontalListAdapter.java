/*
 * Drives a horizontal strip of images given as strings, plus one trailing add slot, each drawn by
 * a HorizontalImageView. The type passed at construction decides whether delete controls show and
 * whether an empty list gets the empty look. imageType is passed through to each image.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.Constants;
import com.ralvebex.androidlingshangmen.component.HorizontalImageView;

import java.util.List;

public class HorizontalListAdapter extends BaseAdapter {
    private List<String> listImage;
    private int type;
    private int imageType;

    public HorizontalListAdapter(int type, int imageType) {
        this.type = type;
        this.imageType = imageType;
    }

    public void setData(List<String> listImage) {
        this.listImage = listImage;
    }

    @Override
    public int getCount() {
        // The count is one more than the number of images: 3 images give 4 items, with the add
        // slot last. A null list gives 0, not a lone add slot.
        return listImage == null ? 0 : listImage.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only valid for positions below the image count, because the add slot has no backing
        // string.
        return listImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        HorizontalImageView imageView;
        if (contentView == null) {
            imageView = new HorizontalImageView(viewGroup.getContext());
        } else {
            imageView = (HorizontalImageView) contentView;
        }
        // Type 3 hides the delete control on every item.
        if (type == 3) {
            imageView.hideDelete();
        }
        // Positions before the end are images. A null entry keeps whatever the recycled view last
        // showed, apart from the add flag.
        if (listImage.size() > position) {
            imageView.isAdd(false);
            if (listImage.get(position) != null) {
                imageView.setData(listImage.get(position), position, imageType);
            }
        } else {
            // the trailing extra item is the "add" slot
            imageView.isAdd(true);
            imageView.isEmpty(listImage.size() == 0 && type == 1);
            // Once the list holds Constants.CHOOSE_IMAGE_NUM images, the add slot is told to hide
            // everything, so nothing more is offered through it.
            if (listImage.size() == Constants.CHOOSE_IMAGE_NUM) {
                imageView.hideAll();
            }
        }
        return imageView;
    }
}
