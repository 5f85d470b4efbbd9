/*
 * Builds list rows for Instance objects with a font loaded from the app's assets. Header rows show
 * only a large title. Other rows use a layout that pairs the title with the Instance drawable.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MainAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private int resource;
	private Context context;

	public MainAdapter(Context context, int textViewResourceId, List<Instance> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View convertedView = null;
		Instance instance = (Instance)getItem(position);

		// The font is loaded again from assets on each getView call, once per row drawn; if the
		// asset file is missing, createFromAsset throws.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "roboto-thin.ttf");

		if (instance.getHeader()){
			convertedView = inflater.inflate(R.layout.header, null);

			TextView header_text = (TextView)convertedView.findViewById(R.id.header_title);
			header_text.setTypeface(font);
			header_text.setText(instance.getTitle());
			// The one-argument setTextSize uses scaled-pixel units, so this is 50sp.
			header_text.setTextSize(50);

		} else {
			convertedView = inflater.inflate(R.layout.item, null);

			TextView item_text = (TextView)convertedView.findViewById(R.id.item_text);
			ImageView item_image = (ImageView)convertedView.findViewById(R.id.item_image);

			item_text.setTypeface(font);
			// Instances built without a drawable give null here, which leaves the image view
			// empty.
			item_image.setImageDrawable(instance.getImage());
			item_text.setText(instance.getTitle());
		}

		return convertedView;
	}

}
