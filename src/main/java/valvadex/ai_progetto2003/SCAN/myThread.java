/*
 * Stores one text and details pair on a background thread. The Database is created on the calling
 * thread; run then opens it, inserts, calls fetchProducts and closes it, in that order.
 */
package valvadex.ai_progetto2003.SCAN;

import android.content.Context;

class myThread extends Thread {

	private String text;
	private String details;
	private Database database;
	
	public myThread(Context context, String text, String details) {

		this.text = text;
		this.details = details;
		database = new Database(context);

	}

	@Override
	public void run() {
		
		database.open();
		database.insert(text, details);
		database.fetchProducts();
		database.close();
	}

}
