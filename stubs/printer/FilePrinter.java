/*
 * STAND-IN for a real printer, which this machine lacks. Registered as a PrintServiceLookup through
 * META-INF/services, it offers one PrintService that takes DocFlavor.BYTE_ARRAY.JPEG (with the
 * Copies attribute) and "prints" each document by writing its bytes as print<n>.jpg, n the first
 * free number, into the folder named by the system property printer.dir (default target/printed).
 */
package printer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrinter extends PrintServiceLookup {
	static final DocFlavor JPEG = DocFlavor.BYTE_ARRAY.JPEG;
	static final Service SERVICE = new Service();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return flavor == null || JPEG.equals(flavor) ? getPrintServices() : new PrintService[0];
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { SERVICE };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return SERVICE;
	}

	static class Service implements PrintService {
		public String getName() {
			return "file printer (printer.dir)";
		}

		public String toString() {
			return getName();
		}

		public DocPrintJob createPrintJob() {
			return new Job();
		}

		public DocFlavor[] getSupportedDocFlavors() {
			return new DocFlavor[] { JPEG };
		}

		public boolean isDocFlavorSupported(DocFlavor flavor) {
			return JPEG.equals(flavor);
		}

		public Class<?>[] getSupportedAttributeCategories() {
			return new Class<?>[] { Copies.class };
		}

		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return category == Copies.class;
		}

		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
			return attrval instanceof Copies;
		}

		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			return category == Copies.class ? new Copies(1) : null;
		}

		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		public PrintServiceAttributeSet getAttributes() {
			return new HashPrintServiceAttributeSet();
		}

		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return null;
		}

		public ServiceUIFactory getServiceUIFactory() {
			return null;
		}

		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}
	}

	static class Job implements DocPrintJob {
		/**
		 * The attribute set, including Copies, is ignored, so each call writes exactly one file. A
		 * service that honours Copies would produce as many copies as requested.
		 */
		public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
			try {
				File dir = new File(System.getProperty("printer.dir", "target/printed"));
				dir.mkdirs();
				int n = 1;
				while (new File(dir, "print" + n + ".jpg").exists()) {
					n++;
				}
				Files.write(new File(dir, "print" + n + ".jpg").toPath(), (byte[]) doc.getPrintData());
			} catch (IOException e) {
				throw new PrintException(e);
			}
		}

		public PrintService getPrintService() {
			return SERVICE;
		}

		public PrintJobAttributeSet getAttributes() {
			return new HashPrintJobAttributeSet();
		}

		/**
		 * Listeners are dropped, so no print job events are ever delivered. Real print services
		 * report job progress to registered listeners.
		 */
		public void addPrintJobListener(PrintJobListener listener) {
		}

		public void removePrintJobListener(PrintJobListener listener) {
		}

		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
		}

		public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
		}
	}
}
