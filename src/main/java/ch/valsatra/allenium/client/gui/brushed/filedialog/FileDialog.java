package ch.valsatra.allenium.client.gui.brushed.filedialog;

import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.util.Logging;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Open and save file dialog.
 * 
 */
public class FileDialog
{
	/**
	 * Static, so every FileDialog opens in the directory last approved by any instance.
	 */
	private static File initialFilePath;

	private File selectedFile;

	/**
	 * These are parallel arrays: types[i] is the extension for filters[i], so types needs at least
	 * as many entries as filters.
	 */
	private String[] filters;
	private String[] types;

	private Window parent;

	/**
	 * Default constructor.
	 */
	public FileDialog()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param aWindow
	 *            The parent window.
	 */
	public FileDialog(final Window aWindow)
	{
		super();
		this.parent = aWindow;
	}

	/**
	 * Sets the startup path.
	 * 
	 * @param aFilePath
	 *            The file path.
	 */
	public void setInitialFilePath(final File aFilePath)
	{
		FileDialog.initialFilePath = aFilePath;
	}

	/**
	 * Returns the startup path.
	 * 
	 * @return The file path.
	 */
	public File getInitialiFilePath()
	{
		return FileDialog.initialFilePath;
	}

	/**
	 * Sets the file filters.
	 * 
	 * @param aFilterList
	 *            A list of filter names.
	 * @param aTypeList
	 *            A list of file types.
	 */
	public void setFilters(final String[] aFilterList, final String[] aTypeList)
	{
		this.filters = aFilterList;
		this.types = aTypeList;
	}

	/**
	 * Gets the last selected file. Returns null if the last open/save operation has not been successfull.
	 * 
	 * @return The selected file.
	 */
	public File getSelectedFile()
	{
		return this.selectedFile;
	}

	/**
	 * Returns the data of the last selected file.
	 * 
	 * @return The binary file data.
	 * @throws IOException
	 *             File IO error.
	 */
	public byte[] getFileData() throws IOException
	{
		byte[] data = null;

		// selectedFile must be non-null, which means a dialog was approved before this call. The
		// length is cast to int, and the data is read until the array is full or the file ends.
		final int size = (int)this.selectedFile.length();
		data = new byte[size];

		final FileInputStream reader = new FileInputStream(this.selectedFile.getPath());

		try
		{
			int readsize = 0;
			int count;
			while (readsize < size && (count = reader.read(data, readsize, size - readsize)) > 0)
			{
				readsize += count;
			}

			// If the file ends early only a warning is logged, and the unread tail of the array stays zero.
			if (readsize != size)
			{
				if (Logging.isLogLevelWarning())
				{
					Logging.logWarning("File size error: " + this.selectedFile.getAbsoluteFile());
				}
			}
		}
		finally
		{
			reader.close();
		}

		return data;
	}

	/**
	 * Opens a save dialog.
	 * 
	 * @param aName
	 *            The default name.
	 * @return The selected file.
	 */
	public File saveFileDialog(final String aName)
	{
		final JFileChooser chooser = new JFileChooser();

		// A null path lets JFileChooser fall back to its default directory.
		chooser.setCurrentDirectory(FileDialog.initialFilePath);

		chooser.setDialogType(JFileChooser.SAVE_DIALOG);

		chooser.setSelectedFile(new File(aName));

		if (this.filters != null)
		{
			// The first filter is kept so it can become the active filter once all filters have
			// been added.
			GetFileObjectFilter filter = null;
			for (int i = 0; i < this.filters.length; i++)
			{
				if (filter == null)
				{
					filter = new GetFileObjectFilter(this.filters[i], this.types[i]);
					chooser.addChoosableFileFilter(filter);
				}
				else
				{
					chooser.addChoosableFileFilter(new GetFileObjectFilter(this.filters[i], this.types[i]));
				}
			}

			if (filter != null)
			{
				chooser.setFileFilter(filter);
			}
		}

		// Without an explicit parent, the dialog is placed over the client main frame.
		if (chooser.showSaveDialog(this.parent != null ? this.parent : ClientEnv.getClientFrame().getMainFrame()) != JFileChooser.APPROVE_OPTION)
		{
			// Cancel or error clears the selection, so getSelectedFile returns null.
			this.selectedFile = null;
		}
		else
		{
			// The directory is only remembered when the dialog is approved.
			FileDialog.initialFilePath = chooser.getCurrentDirectory();
			this.selectedFile = chooser.getSelectedFile();
		}

		return this.selectedFile;
	}

	/**
	 * Opens an open dialog.
	 * 
	 * @return The selected file.
	 */
	public File openFileDialog()
	{
		return this.openFileDialog(null);
	}

	/**
	 * Opens an open dialog.
	 * 
	 * @param aName
	 *            The default name.
	 * @return The selected file.
	 */
	public File openFileDialog(final String aName)
	{
		final JFileChooser chooser = new JFileChooser();

		chooser.setCurrentDirectory(FileDialog.initialFilePath);

		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		if (aName != null)
		{
			chooser.setSelectedFile(new File(aName));
		}

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		if (this.filters != null)
		{
			GetFileObjectFilter filter = null;
			for (int i = 0; i < this.filters.length; i++)
			{
				if (filter == null)
				{
					filter = new GetFileObjectFilter(this.filters[i], this.types[i]);
					chooser.addChoosableFileFilter(filter);
				}
				else
				{
					chooser.addChoosableFileFilter(new GetFileObjectFilter(this.filters[i], this.types[i]));
				}
			}

			if (filter != null)
			{
				chooser.setFileFilter(filter);
			}
		}

		if (chooser.showOpenDialog(this.parent != null ? this.parent : ClientEnv.getClientFrame().getMainFrame()) != JFileChooser.APPROVE_OPTION)
		{
			this.selectedFile = null;
		}
		else
		{
			FileDialog.initialFilePath = chooser.getCurrentDirectory();
			this.selectedFile = chooser.getSelectedFile();
		}

		return this.selectedFile;
	}

	/**
	 * File filter class.
	 *
	 */
	private static class GetFileObjectFilter extends FileFilter
	{
		private String name;
		private String ext;

		/**
		 * Constructor.
		 * 
		 * @param name
		 *            The filter name.
		 * @param ext
		 *            The file type.
		 */
		public GetFileObjectFilter(final String name, final String ext)
		{
			super();

			this.name = name;
			this.ext = ext;
		}

		/**
		 * Return the filter descrition.
		 * 
		 * @return The filter name.
		 * @see javax.swing.filechooser.FileFilter#getDescription()
		 */
		@Override
		public String getDescription()
		{
			return this.name;
		}

		/**
		 * Filter a file.
		 * 
		 * @param f
		 *            The file to filter.
		 * @return True if the file passes the filter.
		 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
		 */
		@Override
		public boolean accept(final File f)
		{
			if (f == null)
			{
				return false;
			}

			// Directories always pass so the user can navigate into them.
			if (f.isDirectory())
			{
				return true;
			}

			// Only the file name is lowercased, so the type must be given in lowercase. For
			// example, "A.JPG" matches ".jpg" but not ".JPG".
			return f.getName().toLowerCase().endsWith(this.ext);
		}
	}
}
