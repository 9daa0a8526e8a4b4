/*
 * Holds the answer to an update check: whether a newer version exists, plus a URL and an MD5 hash
 * string. NewVersionExists is a boxed Boolean, so if it is never set it reads as null rather than
 * false.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.model;

public class CheckForKdsApplicationUpdateResponse {

    private Boolean NewVersionExists;

    private String Url;

    private String FileMd5Hash;

    public Boolean getNewVersionExists() {
        return NewVersionExists;
    }

    public void setNewVersionExists(Boolean newVersionExists) {
        NewVersionExists = newVersionExists;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getFileMd5Hash() {
        return FileMd5Hash;
    }

    public void setFileMd5Hash(String fileMd5Hash) {
        FileMd5Hash = fileMd5Hash;
    }
}
