/*
 * Looks up the last-modified date of a file in encrypted storage and returns it as a JobResult.
 * The nested Factory holds the storage instance and binds a folder and filename to each job.
 * execute makes one storage call and turns a failure into a StorageError.
 */
package com.belsavik.justride.sdk.jobs.storage.get;

import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.util.Date;

import javax.annotation.Nonnull;

@Deprecated
public class GetLastModifiedDateJob implements Job<Date> {

    @Nonnull
    private final PlatformEncryptedFileStorage encryptedFileStorage;
    @Nonnull
    private final String folder;
    @Nonnull
    private final String filename;

    /**
     * Private, so instances come only from Factory.create.
     */
    private GetLastModifiedDateJob(
            @Nonnull final PlatformEncryptedFileStorage encryptedFileStorage,
            @Nonnull final String folder,
            @Nonnull final String filename
    ) {
        this.encryptedFileStorage = encryptedFileStorage;
        this.folder = folder;
        this.filename = filename;
    }

    @Nonnull
    @Override
    public JobResult<Date> execute() {
        final Result<Date> lastModifiedDate = encryptedFileStorage.getLastModifiedDate(folder, filename);
        if (lastModifiedDate.hasFailed()) {
            // Unlike the data read, this StorageError is built from the code and the underlying
            // failure only, with no message text.
            final StorageError e = new StorageError(StorageError.CODE_GET_LAST_MODIFIED_DATE_FAILED, lastModifiedDate.getFailure());
            return new JobResult<>(null, e);
        }

        // The date is passed on as returned, with no null check, so a null success from storage
        // becomes a result with neither a value nor an error.
        return new JobResult<>(lastModifiedDate.getSuccess(), null);
    }

    public static class Factory {

        @Nonnull
        private final PlatformEncryptedFileStorage encryptedFileStorage;

        public Factory(@Nonnull final PlatformEncryptedFileStorage encryptedFileStorage) {
            this.encryptedFileStorage = encryptedFileStorage;
        }

        @Nonnull
        public GetLastModifiedDateJob create(
                @Nonnull final String folder,
                @Nonnull final String filename
        ) {
            return new GetLastModifiedDateJob(encryptedFileStorage, folder, filename);
        }
    }
}
