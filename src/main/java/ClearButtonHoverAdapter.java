/*
 * Darkens the Clear button's background when the mouse enters and sets a lighter shade when it
 * exits, for the button passed in.
 */
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ClearButtonHoverAdapter extends MouseAdapter {

	@Override
	public void mouseEntered(MouseEvent event) {
		clearButton.setBackground(new Color(100, 100, 120));
	}

	@Override
	public void mouseExited(MouseEvent event) {
		clearButton.setBackground(new Color(140, 140, 160));
	}

	final JButton clearButton;

	ClearButtonHoverAdapter(JButton button) {
		clearButton = button;
	}
}
