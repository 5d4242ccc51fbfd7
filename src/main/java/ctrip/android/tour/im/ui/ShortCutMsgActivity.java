/*
 * Shows a fixed list of ten canned reply texts in a vertical list. Tapping a row returns that
 * row's text to the calling activity and closes the screen, while the back button closes it
 * without returning anything. onCreate sets the layout first and then calls init, which looks up
 * the views, builds the list and wires both click handlers.
 */
package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.ShortUpAdapter;
import ctrip.android.tour.im.utils.MyItemClickListener;
import ctrip.android.tour.im.utils.SystemBarTintManager;
import ctrip.android.tour.im.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ShortCutMsgActivity extends CtripBaseActivityV2 {

    private RecyclerView recyclerView;
    private FrameLayout backLayout;
    private ShortUpAdapter shortUpAdapter;
    private List<String> listStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init runs, because init looks up the list and the back
        // button by id and would get null views otherwise.
        setContentView(R.layout.cttour_chat_chat_activity_shortcut);
        init();
    }

    private void initStatusBarState() {
        if (Build.VERSION.SDK_INT >= 19) {
            // translucent status bar and navigation bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.cttour_white);
        }
    }

    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        backLayout = (FrameLayout) findViewById(R.id.chat_back_button);
        // One list instance is given to the adapter and read by the click listener, so a row's
        // position is also its index here. The order of the adds is both the display order and the
        // order used to pick the returned text.
        listStr = new ArrayList<>();
        listStr.add("亲，您好，欢迎来到携程专业旅行顾问区，思想和脚步,总有一个在路上！和携程一起说走就走吧～");
        listStr.add("您好(*^__^*)请问有什么可以帮您？");
        listStr.add("亲先休息一会，给我两分钟时间帮您查询下哦~（*∩_∩*）");
        listStr.add("与您的交谈很愉快～还有什么可以帮到您的吗？");
        listStr.add("资源有限，售完即止，亲不要再犹豫，早下手，及时订哈～");
        listStr.add("您好，正在努力为您查询中，现在咨询客人比较多，麻烦亲耐心的等待下哦～");
        listStr.add("亲，不客气～非常开心能为您服务＼( ^▽^ )／");
        listStr.add("您对我们的支持是我最大的动力～提前预祝您旅途愉快哦～");
        listStr.add("感谢您对携程的关注与支持，有问题可以随时联系我哦，祝您生活愉快,天天好心情～");
        listStr.add("心动不如行动，亲不要再纠结了，旅行的意义就在于说走就走，再不疯狂我们就老啦～");

        // This tells the RecyclerView that changes to the adapter's content do not change its own
        // size, so those changes do not force a full relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, R.drawable.recycler_view_divider_item));
        shortUpAdapter = new ShortUpAdapter(this, listStr);
        shortUpAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent();
                intent.putExtra("result", listStr.get(postion));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(shortUpAdapter);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No setResult call is made on this path, so the caller receives Android's default
                // RESULT_CANCELED and no data.
                finish();
            }
        });
    }
}
