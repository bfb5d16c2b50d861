/*
 * Adapter that renders the top-level section list, one row per Section, with a colored circle, the
 * section's description as title, a one-character initial and a category label. Rows are recycled
 * through a ViewHolder stored in each view's tag. setSections replaces the whole list reference,
 * and callers call notifyDataSetChanged themselves afterwards.
 */
package cn.galmevex.bbs.app.feature.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.net.model.Section;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before any data is set. setSections assigns the caller's
     * list directly, so later changes to that list show up here.
     */
    List<Section> sections = new ArrayList<>();
    Context context;


    @Override public int getCount() {
        return sections.size();
    }


    /**
     * Labels follow row order, not section data: position 0 gets the first label, position 9 the
     * last, and any row at position 10 or above gets an empty string.
     */
    private String getCategoryLabel(int position) {
        final String[] categories = {"[系统/站务]", "[院系/组织]", "[学术/科技]", "[信息/社会]",
                                     "[人文/艺术]", "[生活/时尚]", "[休闲/娱乐]", "[运动/健身]",
                                     "[游戏/对战]", "[家乡/地区]"};
        return position <= 9 ? categories[position] : "";
    }


    /**
     * Two specific section names get a fixed initial. Any other non-empty name uses its first
     * character, so a name starting with X yields X. Null or empty names yield an empty string,
     * which leaves the initial view blank.
     */
    private String getInitial(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        switch (name) {
            case "本站站务":
                return "站";
            case "北邮校园":
                return "校";
            default:
                return name.substring(0, 1);
        }
    }


    @Override public Object getItem(int position) {
        return sections.get(position);
    }


    /**
     * The position doubles as the id, so ids change whenever the list is replaced or reordered.
     */
    @Override public long getItemId(int position) {
        return position;
    }


    public SectionAdapter(Context context) {
        super();
        this.context = context;
    }


    public void setSections(List<Section> sections) {
        this.sections = sections;
    }


    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available. A new row is inflated, and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_section_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (CircleImageView) convertView.findViewById(R.id.bg);
            holder.title = (TextView) convertView.findViewById(R.id.tv);
            holder.initial = (TextView) convertView.findViewById(R.id.tv_big);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The circle color depends only on the row position, the same value that is later passed
        // to SubSectionActivity.
        holder.icon.setImageResource(ThemeHelper.getPrimaryColor(position));
        // The title is the section's description field, not its name, and the initial is derived
        // from this same text.
        String title = sections.get(position).description;
        holder.title.setText(title);
        holder.initial.setText(getInitial(title));
        holder.description.setText(getCategoryLabel(position));
        return convertView;
    }


    private static class ViewHolder {

        public CircleImageView icon;
        public TextView title;
        public TextView initial;
        public TextView description;
    }
}
