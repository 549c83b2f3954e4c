/*
 * Feeds a ViewPager with pages, each showing one title and the subtitle at the same index. The
 * page count comes from titles alone, so subtitles must hold at least as many entries or
 * instantiateItem fails on an out-of-range index.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import in.belralia.leaveapplication.R;

public class TitlePagerAdapter extends PagerAdapter {

    private Context context;

    private String[] titles, subtitles;

    public TitlePagerAdapter(Context context, String[] titles, String[] subtitles) {
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, so this is a reference comparison. The cast
        // requires the root of pager_item to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);

        TextView title = (TextView) itemView.findViewById(R.id.tv_title);
        TextView subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);

        title.setText(titles[position]);
        subTitle.setText(subtitles[position]);

        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // removes the same view.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
