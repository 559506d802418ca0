package app.download;

import com.common.util.io.FileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

	private URL url = null;
	private HttpURLConnection conn = null;

	// Returns 1 if the file already exists, 0 after a successful download and -1 on failure.
	public int download(String urlStr,  String savePath, String fileName)
	{
		InputStream inStream = null;

		try
		{
			FileManager fs = new FileManager();

			// An existing file is never refreshed: the download is skipped and 1 is returned.
			if(fs.fileExists(fileName, savePath))
				return 1;

		    inStream = openStream(urlStr);

		    // A null result from saveFile counts as failure. Any exception while opening or saving
		    // also gives -1, and the stream and connection are closed in every case.
		    File file = fs.saveFile(savePath, fileName, inStream);

		    if(file == null)
			return -1;

                }
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				if(inStream != null)
					inStream.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			if(conn != null)
				conn.disconnect();
		}
		return 0;
	}

	public InputStream openStream(String path)throws IOException
	{
			url = new URL(path);
			conn =  (HttpURLConnection)url.openConnection();
			return conn.getInputStream();
	}
}
