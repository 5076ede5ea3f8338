/*
 * List adapter that shows contacts with their address and, when selectable, a checkbox per row,
 * plus a filter by name. items holds a fixed copy of all contacts, while filtered is what the list
 * shows; the Filter rebuilds filtered from items and notifies the list. Checkbox clicks flip the
 * flag stored on the Contact itself, so the state survives row recycling and filtering, and
 * checkcounter tracks how many were checked here.
 */
package de.taldatix.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.taldatix.R;
import de.taldatix.data.Contact;

import java.util.ArrayList;
import java.util.List;

public class AddressbookAdapter extends ArrayAdapter<Contact> implements
		Filterable, OnClickListener {

	private List<Contact> items = new ArrayList<Contact>();

	private List<Contact> filtered;
	private boolean isSelectable;

	/**
	 * Starts at zero and moves by one on each checkbox click; flags already set on the contacts
	 * passed in are not counted.
	 */
	public int checkcounter = 0;

	public AddressbookAdapter(Context context, int textViewResourceId,
			List<Contact> objects, boolean isSelectable) {
		super(context, textViewResourceId, objects);
		items.addAll(objects);
		// Until the first filter run the adapter shows the caller's own list object, not the copy
		// in items.
		this.filtered = objects;
		this.isSelectable = isSelectable;

	}

	public int getCount() {
		return filtered.size();
	}

	public Contact getItem(int position) {
		return filtered.get(position);
	}

	public int getPosition(Contact item) {
		return filtered.indexOf(item);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) super.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.contactitem, null);
		}

		Contact c = getItem(position);

		((TextView) v.findViewById(R.id.name_text)).setText(c.name);
		((TextView) v.findViewById(R.id.adress_strasse)).setText(c.street);
		((TextView) v.findViewById(R.id.adress_ort)).setText(c.plz + " "
				+ c.city);
		((TextView) v.findViewById(R.id.adress_land)).setText(c.country);

		CheckBox cb = (CheckBox) v.findViewById(R.id.name_selected);
		if (this.isSelectable) {
			cb.setVisibility(View.VISIBLE);
			cb.setOnClickListener(this);
			cb.setChecked(c.hasBeenChecked);
			// The tag lets onClick find the contact of a recycled row without knowing its
			// position.
			cb.setTag(c);
		} else {
			cb.setVisibility(View.GONE);
		}

		return v;
	}

	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;
		Contact c = (Contact) cb.getTag();

		c.hasBeenChecked = !c.hasBeenChecked;
		if (c.hasBeenChecked) {
			checkcounter++;
		} else {
			checkcounter--;
		}

		cb.setChecked(c.hasBeenChecked);
	}

	@Override
	public Filter getFilter() {

		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Contact> filteredResults = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.count = filteredResults.size();
				results.values = filteredResults;

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				filtered = (List<Contact>) results.values;

				// An empty match list invalidates the data set instead of only reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}

			}

		};
	}

	private List<Contact> getFilteredResults(CharSequence constraint) {
		List<Contact> contacts = new ArrayList<Contact>();

		for (int i = 0; i < items.size(); i++) {
			// Case-insensitive substring match on the name; an empty constraint matches every
			// contact, and "an" keeps both "Anna" and "Jan".
			if (items.get(i).toString().toLowerCase()
					.contains(constraint.toString().toLowerCase())) {
				contacts.add(items.get(i));
			}
		}
		return contacts;
	}

}
