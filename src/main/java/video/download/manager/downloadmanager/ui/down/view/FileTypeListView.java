/*
 * Shows one selectable chip per file type, built from FileTypeData.typeNameIds, with exactly one
 * chip selected at a time. The type names come from resources, and the "all" chip starts selected.
 * A tap unchecks every row, checks the tapped one, redraws the list and passes that row to the
 * optional listener. ln_file_type is assigned only by view injection in bindListeners or by its
 * setter, and initViews uses it.
 */
package video.download.manager.downloadmanager.ui.down.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;

import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.BaseListAdapter;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.ViewInject;
import video.download.manager.downloadmanager.base.ViewInjector;
import video.download.manager.downloadmanager.base.view.CustomLayout;
import video.download.manager.downloadmanager.base.view.LinearLayoutForListView;

public class FileTypeListView extends CustomLayout{

	@ViewInject
	LinearLayoutForListView ln_file_type;
	/**
	 * One row per type, holding the keys "name" and "isChecked".
	 */
	private LinkedList<DataRow> rows;
	public FileTypeAdapter listAdapter;

	/**
	 * Optional; when it is null, taps only change the selection.
	 */
	OnFileTypeCheckedListener fileTypeListener; 

	public FileTypeListView(Context context) {
		super(context);
	}


	public FileTypeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	@Override
	public void initViews() {
		rows = new LinkedList<DataRow>();
		Integer[] typeNames = FileTypeData.typeNameIds;
		for(int i=0;i<typeNames.length;i++){
			DataRow row = new DataRow();
			String typeName = getResources().getString(typeNames[i]);
			row.put("name", typeName);
			// The "all" chip is found by comparing resolved text, and it is the only row built
			// with "isChecked" set.
			if(typeName.equals(getResources().getString(R.string.file_type_all))){
				row.put("isChecked", true);
			}		
			rows.add(row);
		}
		listAdapter = new FileTypeAdapter(context, rows, R.layout.download_filetype_list_item);
		listAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, DataRow rowData, int position, BaseListAdapter.ViewHolder holder) {
				// Clearing every row before checking the tapped one keeps exactly one chip
				// selected.
				for (int i = 0; i < rows.size(); i++) {
					rows.get(i).put("isChecked", false);
				}
				rowData.put("isChecked", true);
				listAdapter.notifyDataSetChanged();				
				if(fileTypeListener!=null){
					fileTypeListener.onChecked(rowData);
				}
			}
		});
		ln_file_type.setAdapter(listAdapter);
	}

	@Override
	protected void bindListeners() {
		ViewInjector.injectView(this);
	}



	/**
	 * Draws a checked chip as white text on the filled blue shape, and an unchecked one as
	 * theme-blue text on the white shape. The item views are fetched from holder.views by the
	 * names "ln_arround" and "name".
	 */
	public class FileTypeAdapter extends BaseListAdapter{

		public FileTypeAdapter(Context context, LinkedList<DataRow> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		public void bindItem(View item, DataRow row, int position, ViewHolder holder) {
			View item_arround = holder.views.get("ln_arround");
			TextView tv_name = (TextView) holder.views.get("name");
			boolean isChecked = row.getBoolean("isChecked");
			if(isChecked){
				tv_name.setTextColor(FileTypeListView.this.getResources().getColor(R.color.white));
				item_arround.setBackgroundDrawable(FileTypeListView.this.getResources().getDrawable(R.drawable.shape_blue_around));
			}else{
				item_arround.setBackgroundDrawable(FileTypeListView.this.getResources().getDrawable(R.drawable.shape_blue_white_around));
				tv_name.setTextColor(FileTypeListView.this.getResources().getColor(R.color.theme_blue));
			}

		}

	}

	public OnFileTypeCheckedListener getOnFileTypeChecked(){		
		return fileTypeListener;		
	}

	public void setOnFileTypeChecked(OnFileTypeCheckedListener onFileTypeChecked){	
		this.fileTypeListener = onFileTypeChecked;		
	}

	public LinearLayoutForListView getLn_file_type() {
		return ln_file_type;
	}

	public void setLn_file_type(LinearLayoutForListView ln_file_type) {
		this.ln_file_type = ln_file_type;
	}

	/**
	 * Returns the list the adapter was built with, not a copy.
	 */
	public LinkedList<DataRow> getRows() {
		return rows;
	}

	public void setRows(LinkedList<DataRow> rows) {
		this.rows = rows;
	}

	public FileTypeAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(FileTypeAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}



	@Override
	public int getLayoutId() {
		return R.layout.download_flietype_list;
	}

	/**
	 * The row passed is the one just checked; its "name" is the resolved type name, the same form
	 * as the values in FileTypeData.extensionToType.
	 */
	public interface OnFileTypeCheckedListener{
		public void onChecked(DataRow row);
	}

}
