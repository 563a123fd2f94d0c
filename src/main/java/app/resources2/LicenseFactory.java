package app.resources2;

/**
 * Builds the credits of the licence screen. A repository path is "owner/name" of a public source
 * repository; its licence file is read on the repository's web page.
 */
public class LicenseFactory {
    public static final String DEFAULT_LICENSE = "Apache License 2.0";
    private static final String REPO_HOST = "https://github.com/";

    public static LicenseItem create(String title, String owner, String url) {
        return new LicenseItem(title, owner, url);
    }

    public static LicenseItem fromRepo(String repo) {
        return fromRepoFile(repo, "master/LICENSE", "");
    }

    public static LicenseItem fromRepoMd(String repo) {
        return fromRepoFile(repo, "master/LICENSE.md", "");
    }

    public static LicenseItem fromRepoTxt(String repo) {
        return fromRepoFile(repo, "master/LICENSE.txt", "");
    }

    /**
     * file is the path of the licence inside the repository, branch first; a non-empty license
     * names the licence beside the owner.
     */
    public static LicenseItem fromRepoFile(String repo, String file, String license) {
        String owner = repo.contains("/") ? repo.substring(0, repo.indexOf('/')) : repo;
        String name = repo.substring(repo.indexOf('/') + 1);
        if (license != null && !license.isEmpty()) {
            owner = owner + ", " + license;
        }
        return new LicenseItem(name, owner, REPO_HOST + repo + "/blob/" + file);
    }

    /**
     * A repository whose licence is known by name rather than by a file.
     */
    public static LicenseItem withLicense(String repo, String license) {
        String owner = repo.contains("/") ? repo.substring(0, repo.indexOf('/')) : repo;
        String name = repo.substring(repo.indexOf('/') + 1);
        return new LicenseItem(name, owner + ", " + license, REPO_HOST + repo);
    }
}
