/*
 * Shows material categories in a list, each with a title, a cover image loaded from its icon URL,
 * and a marker that shows when the category has an update. The marker compares the category's
 * ver_code with its old_code. A category whose old_code is 0 gets no marker and is handed to the
 * CategoryRecordStore listener each time its row is bound. setCategories replaces the backing list
 * and appendCategories extends it. Both refresh the view.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialCategory;
import com.bellalio.videoeditor.videomaker.videoshow.listener.CategoryRecordStore;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.List;

public class MaterialCategoryAdapter2 extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<MaterialCategory> categories;
    private int displayType;
    private Boolean showUpdateMarkers = false;
    private CategoryRecordStore listener;

    /**
     * Built once in the constructor and shared by every row, with ic_load_bg as the placeholder
     * image.
     */
    private DisplayImageOptions imageOptions;

    public MaterialCategoryAdapter2(Context context,Boolean showUpdateMarkers,
                                    int displayType, CategoryRecordStore listener)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.displayType = displayType;
        this.showUpdateMarkers = showUpdateMarkers;
        this.listener = listener;
        this.imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg,true,true,true);
    }

    public void setCategories(List<MaterialCategory> categories)
    {
        // The caller's list object is kept, not copied, so later appendCategories calls add into
        // that same list.
        this.categories = categories;
        notifyDataSetChanged();
    }
    public void appendCategories(List<MaterialCategory> categories)
    {
        // A null argument is ignored and changes nothing.
        if(null != categories )
        {
            // With no list yet, the incoming list is adopted as is instead of being copied into a
            // new one.
            if(null==this.categories)
            {
                this.categories = categories;
                notifyDataSetChanged();
                return;
            }
            this.categories.addAll(categories);
            notifyDataSetChanged();

        }
    }

    @Override
    public int getCount()
    {
        // A missing list counts as zero rows, so getView is not asked for any row.
        return categories==null ? 0: categories.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public MaterialCategory getCategory(int position)
    {
        // Returns null only when no list is set. An index out of range throws from List.get.
        return categories!=null ?categories.get(position):null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CategoryViewHolder holder ;

        if (convertView == null)
        {
            holder = new CategoryViewHolder();
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.adapter_fx_category, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
            holder.markerView = (ImageView) convertView.findViewById(R.id.marker);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        // Cannot be null here: getView runs only when getCount is above zero, which requires a
        // list.
        MaterialCategory category = getCategory(position);
        holder.titleView.setText(category.getName());
        VideoEditorApplication.getInstance().displayImage(category.getIcon_url(),holder.coverView,imageOptions);
        // For example, old_code 0 hides the marker and saves the category. Ver 3 with old 2 shows
        // the marker. Ver 2 with old 2 hides it.
        if(category.getOld_code() == 0){
            holder.markerView.setVisibility(View.GONE);
            // Runs on every bind of such a row, including when it scrolls back into view, not only
            // once.
            listener.saveCategory(category);
        }else{
            if(category.getVer_code() > category.getOld_code()){
                holder.markerView.setVisibility(View.VISIBLE);
            }else{
                holder.markerView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the three child views of a row so that recycled rows skip findViewById.
     */
    class CategoryViewHolder
    {
        ImageView coverView;
        TextView  titleView;
        ImageView markerView;
    }
}
