/*
 * List adapter for Comm items that lets a fast-scroll index jump to a position by letter. Callers
 * supply the items, a letter-to-position map and a list of section positions through the setters.
 * Each Comm row builds its own view, receiving whether it is last and the section list.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.sf.myhome.bean.Comm;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexedCommAdapter extends BaseAdapter implements SectionIndexer {
	private Activity activity;
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private ArrayList<Integer> sectionIndex = new ArrayList<Integer>();
	private ArrayList<Comm> comms = new ArrayList<Comm>();

	public IndexedCommAdapter(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<Comm> getComms() {
		return comms;
	}

	public void setComms(ArrayList<Comm> mDatas) {
		comms = mDatas;
	}

	public HashMap<String, Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}


	/**
	 * The section index is taken as a character code: 65 becomes "A" and is looked up in
	 * alphaIndexer; a letter missing from the map gives -1.
	 */
	public int getPositionForSection(int sectionIndex) {
		String letter = String.valueOf((char) sectionIndex);
		if (alphaIndexer.containsKey(letter)) {
			return alphaIndexer.get(letter);
		} else {
			return -1;
		}
	}

	public int getSectionForPosition(int pos) {
		return 1;
	}

	@Override
	public int getCount() {
		return comms.size();
	}

	@Override
	public Object getItem(int position) {
		return comms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		Object obj = comms.get(position);
		if (obj instanceof Comm) {
			// The last-row flag is true only at the end: with 10 items, only position 9 gets true.
			return ((Comm) obj).getView(activity, position, view, comms.size() - 1 == position, sectionIndex);
		}
		// A null entry fails instanceof and gets the recycled view back unchanged.
		return view;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public ArrayList<Integer> getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(ArrayList<Integer> sectionIndex) {
		this.sectionIndex = sectionIndex;
	}
}
