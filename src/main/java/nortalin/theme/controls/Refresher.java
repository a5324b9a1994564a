/*
 * Background thread that runs ColorSelect.rfr every 333 ms while ColorSelect.f is shown, until
 * stopRefreshing is called.
 */
package nortalin.theme.controls;

public class Refresher extends Thread {

  private volatile boolean stop;

  public Refresher(){
  }

  public void stopRefreshing(){
    stop = true;
  }

  public void run() {
    try {
      while (!stop) {
        if (ColorSelect.f.isShown()) {
          ColorSelect.rfr();
        }
        Thread.sleep(333);
      }
      interrupt();
      // Clears Manager.rf only while it still refers to this thread, so a newer Refresher stays in
      // place.
      if (Manager.rf == this) Manager.rf = null;
      System.gc();
    } catch (Exception e) {
    }
  }

}
