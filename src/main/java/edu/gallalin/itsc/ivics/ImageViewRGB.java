package edu.gallalin.itsc.ivics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

import ucar.ma2.Array;
import ucar.ma2.IndexIterator;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Shows a GLIDER .gld file as an image: its first three images as red, green and blue, each
 * stretched from its own minimum to its maximum, NaN black; a file of one image in grey.
 */
public class ImageViewRGB extends ViewPart {

	private ScrolledComposite scroller;
	private Label label;

	public void createPartControl(Composite parent) {
		scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		label = new Label(scroller, SWT.NONE);
		scroller.setContent(label);
	}

	public void setFocus() {
		scroller.setFocus();
	}

	/** Reads the .gld file and draws it; a file it cannot read shows the error instead. */
	public void setImage(String fileName) {
		Image old = label.getImage();
		try {
			label.setImage(new Image(label.getDisplay(), draw(read(fileName))));
		} catch (IOException | RuntimeException e) {
			label.setImage(null);
			label.setText("Cannot show " + fileName + ": " + e.getMessage());
		}
		if (old != null)
			old.dispose();
		label.pack();
	}

	public void dispose() {
		if (label.getImage() != null)
			label.getImage().dispose();
		super.dispose();
	}

	/**
	 * The file's images: each two-dimensional dataset but Latitude and Longitude, and one per index of
	 * the smallest dimension of a three-dimensional one.
	 */
	private static List<Array> read(String fileName) throws IOException {
		List<Array> images = new ArrayList<>();
		try (NetcdfFile file = NetcdfFile.open(fileName)) {
			for (Variable variable : file.getVariables()) {
				int[] shape = variable.getShape();
				if (shape.length == 2 && !variable.getShortName().matches("Latitude|Longitude"))
					images.add(variable.read());
				if (shape.length == 3) {
					int smallest = 0;
					for (int d = 1; d < 3; d++)
						if (shape[d] < shape[smallest])
							smallest = d;
					Array data = variable.read();
					for (int i = 0; i < shape[smallest]; i++)
						images.add(data.slice(smallest, i));
				}
			}
		}
		if (images.isEmpty())
			throw new IOException("it holds no image");
		return images;
	}

	/** Red, green and blue from the first three images of the first one's size; one image is grey. */
	private static ImageData draw(List<Array> images) {
		int[] shape = images.get(0).getShape();
		List<Array> channels = new ArrayList<>();
		for (Array image : images)
			if (channels.size() < 3 && Arrays.equals(image.getShape(), shape))
				channels.add(image);
		if (channels.size() == 1)
			channels = Arrays.asList(channels.get(0), channels.get(0), channels.get(0));
		ImageData image = new ImageData(shape[1], shape[0], 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		for (int c = 0; c < channels.size(); c++) {
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			for (IndexIterator it = channels.get(c).getIndexIterator(); it.hasNext();) {
				double value = it.getDoubleNext();
				min = Math.min(min, Double.isNaN(value) ? min : value);
				max = Math.max(max, Double.isNaN(value) ? max : value);
			}
			IndexIterator it = channels.get(c).getIndexIterator();
			for (int i = 0; it.hasNext(); i++) {
				double value = it.getDoubleNext();
				int level = Double.isNaN(value) || max == min ? 0 : (int) Math.round(255 * (value - min) / (max - min));
				int x = i % shape[1], y = i / shape[1];
				image.setPixel(x, y, image.getPixel(x, y) | level << (16 - 8 * c));
			}
		}
		return image;
	}
}
