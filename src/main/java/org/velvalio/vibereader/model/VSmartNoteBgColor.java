package org.velvalio.vibereader.model;

import org.velvalio.vsmart.R;

/**
 * A note background colour of the colour filter list. The ids run 0 (Blue) to 5 (White); colour
 * id c is drawn with btn_notes_color_(6 - c), pressed while selected.
 */
public class VSmartNoteBgColor {

	private int id;
	private boolean selected;
	private String name;

	public VSmartNoteBgColor(int id, boolean selected, String name) {
		this.id = id;
		this.selected = selected;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIconId() {
		switch (id) {
		case 5:
			return selected ? R.drawable.btn_notes_color_1_pressed : R.drawable.btn_notes_color_1_normal;
		case 4:
			return selected ? R.drawable.btn_notes_color_2_pressed : R.drawable.btn_notes_color_2_normal;
		case 3:
			return selected ? R.drawable.btn_notes_color_3_pressed : R.drawable.btn_notes_color_3_normal;
		case 2:
			return selected ? R.drawable.btn_notes_color_4_pressed : R.drawable.btn_notes_color_4_normal;
		case 1:
			return selected ? R.drawable.btn_notes_color_5_pressed : R.drawable.btn_notes_color_5_normal;
		default:
			return selected ? R.drawable.btn_notes_color_6_pressed : R.drawable.btn_notes_color_6_normal;
		}
	}
}
