/*
 * Feeds one page of navigation cells, each showing a Navication's logo and name and opening
 * ListPageActivity for it on click. The entries list is shared across pages. pagetNum with a fixed
 * page size of 8 picks this adapter's slice, and the caller's show_size_gride sets how many cells
 * it reports. getView reuses convertView through a ViewHolder tag, binds the entry at
 * pagetNum*8+i, and on click starts the list page before logging a trace event with the entry name
 * and overall position.
 */
package ctrip.link.ctlocal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.ListPageActivity;
import ctrip.link.ctlocal.tcp.commonmodel.Navication;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeGridEightAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context mContext;
    /**
     * Number of cells getCount reports, replaced by the constructor argument.
     */
    private int showSize=8;
    private int pagetNum=0;

    private int[] imageIds = {R.drawable.grid_1,R.drawable.grid_2,R.drawable.grid_3,R.drawable.grid_4,R.drawable.grid_5
            ,R.drawable.grid_6,R.drawable.grid_7,R.drawable.grid_8};
    private String[] texts={"必玩","必吃", "出海潜水", "亲子乐园", "特色表演", "SPA按摩", "夜生活","购物"};

    /**
     * When infos is non-empty it must hold at least pagetNum*8+showSize entries, because getView
     * indexes it directly.
     */
    public HomeGridEightAdapter(Context context, ArrayList<Navication> infos,int pagetNum,int show_size_gride){
        
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.infos=infos;
        this.pagetNum=pagetNum;
        showSize=show_size_gride;
    }

    @Override
    public int getCount() {

        return showSize;
    }

    @Override
    public Object getItem(int i) {

        // Items are identified only by position, so getItem returns the boxed position rather than
        // the entry.
        return i;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holer;
        // A cell is inflated only when there is no convertView, and a reused one gets its holder
        // back from the view tag.
        if(view==null){

            holer=new ViewHolder();
            view = mInflater.inflate(R.layout.grid_8_layout_item_layout, null);

            holer.img=(ImageView)view.findViewById(R.id.pagelist_item_image);
            holer.tv=(TextView)view.findViewById(R.id.item_text);

            view.setTag(holer);

        }else{

            holer=(ViewHolder)view.getTag();
        }

        // With an empty list the cell is returned without any data bound.
        if(infos.size()>0){

            // Page offset example: page 1, cell 3 reads entry 8+3 = 11 and logs pos 12.
            final int index=pagetNum*8+i;
            final Navication homeNavigationInfo=infos.get(index);

            if(i<showSize&&homeNavigationInfo!=null){

                holer.img.setVisibility(View.VISIBLE);

                String imgUrl = homeNavigationInfo.getCustomizedLogoUrl();
                final String name = homeNavigationInfo.getNavicationName();

                if(!TextUtils.isEmpty(name)) {
                    holer.tv.setVisibility(View.VISIBLE);
                    holer.tv.setText(name);
                }

                // An empty URL leaves the image view as it was.
                if (!TextUtils.isEmpty(imgUrl)) {
                    AndroidUtil.showUrlImageCommon(holer.img,imgUrl,false);
                }

                // The listener is replaced on every bind so a reused cell opens its current entry,
                // and the id is sent as a string extra.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, ListPageActivity.class);
                        intent.putExtra("navigationId", ""+homeNavigationInfo.getNavicationId());
                        intent.putExtra("navicationName", homeNavigationInfo.getNavicationName());
                        mContext.startActivity(intent);


                        //埋点上传
                        Map<String, Object> mapTag = new HashMap<String, Object>();
                        // Logged after startActivity with the same fixed page values as the album
                        // clicks, plus the entry name as kwd and the 1-based overall position.
                        AndroidUtil.setBasicStatistics(mContext, mapTag);
                        mapTag.put("pagecode","10320664100");
                        mapTag.put("pagetab","ddt");
                        mapTag.put("pagebu","ddt_home");
                        mapTag.put("uid",BusinessController.getAttribute(CacheKeyEnum.user_id));
                        mapTag.put("kwd",name);
                        mapTag.put("pos",index+1);
                        CtripActionLogUtil.logTrace("o_ddt_home_entry_click",mapTag);
                        DdtLogUtil.e("8宫格点击：kwd："+ name +"，pos："+ (index+1));

                    }
                });

            }
        }


        return view;
    }

    public final class ViewHolder{

        public ImageView img;
        public TextView tv;
    }

    /**
     * Although declared after the methods, this initializer runs before the constructor body,
     * which then replaces it with the caller's list.
     */
    ArrayList<Navication> infos=new ArrayList<>();


}
