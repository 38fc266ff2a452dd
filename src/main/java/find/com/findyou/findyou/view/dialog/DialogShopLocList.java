/*
 * Shows search results as a list of addresses in an animated dialog and passes the tapped row to
 * the subclass. Each showDialog call refills the shared adapter from the given PoiInfo list and
 * shows a new AlertDialog. A tap calls onSearchListener and then closes that dialog. Rows are
 * added one per entry, in list order, so a row's position equals its index in the list that was
 * passed in.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;

import find.com.findyou.R;

import java.util.List;

/**
 * 搜索建议列表
 */
public abstract class DialogShopLocList {
    /**
     * Created once in the constructor and reused by every showDialog call, which clears it first.
     */
    private ArrayAdapter<String> sugAdapter;
    private Context context;

    public DialogShopLocList(Context context) {
        this.context = context;
        sugAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line);
    }

    public void showDialog(List<PoiInfo> info) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_city_list, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_lv_city);
        // Clearing first keeps rows from an earlier call out of this list. An empty list gives a
        // dialog with no rows.
        sugAdapter.clear();
        for (PoiInfo loc : info) {
            // Only the address text is shown, and the one-element array adds exactly one row.
            sugAdapter.addAll(new String[]{loc.address});
        }
        listView.setAdapter(sugAdapter);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        ViewUtils.setDialogAnimation(dialog);
        dialog.show();
        dialog.setContentView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSearchListener(parent, view, position, id);
                dialog.dismiss();
            }
        });
    }

    /**
     * Receives the tapped row; position indexes the list most recently passed to showDialog.
     */
    public abstract void onSearchListener(AdapterView<?> parent,
                                          View view, int position, long id);
}
