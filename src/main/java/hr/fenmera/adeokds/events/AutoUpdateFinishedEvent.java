/*
 * Bus event that carries the file path of a finished automatic update.
 */
package hr.fenmera.adeokds.events;

public class AutoUpdateFinishedEvent {

    public String updateFilePath = null;

    public AutoUpdateFinishedEvent(String updateFilePath){
        this.updateFilePath= updateFilePath;
    }
}
