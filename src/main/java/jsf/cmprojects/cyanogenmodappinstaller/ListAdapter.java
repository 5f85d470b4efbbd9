/*
 * Turns a list of Instance objects into row views for an Android list. Each row gets one of two
 * layouts, chosen by the header flag, and the title goes into that layout's text view.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each non-header Instance's title in a new_item layout, and a header's in a header layout.
 */
public class ListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private int resource;
	private Context context;

	public ListAdapter(Context context, int textViewResourceId, List<Instance> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View convertedView = null;
		// The raw ArrayAdapter returns Object, so the item is cast; a list element that is not an
		// Instance throws ClassCastException here.
		Instance instance = (Instance)getItem(position);

		if (instance.getHeader() != true){
			// convertView is ignored, so every call inflates a fresh view; with a null parent, the
			// layout root's own layout params are not applied.
			convertedView = inflater.inflate(R.layout.new_item, null);

			TextView item_text = (TextView)convertedView.findViewById(R.id.new_item_text);
			item_text.setText(instance.getTitle());
		} else {
			convertedView = inflater.inflate(R.layout.header, null);

			TextView header_text = (TextView)convertedView.findViewById(R.id.header_title);
			header_text.setText(instance.getTitle());
		}

		return convertedView;
	}


}
