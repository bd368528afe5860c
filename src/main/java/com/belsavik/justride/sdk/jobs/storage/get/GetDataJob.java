/*
 * Reads a file from encrypted storage and returns its contents as UTF-8 text inside a JobResult.
 * Callers build a job through the nested Factory, which holds the storage instance and binds a
 * folder and filename to each job. execute then does one read, wraps any storage failure in a
 * StorageError and decodes the bytes.
 */
package com.belsavik.justride.sdk.jobs.storage.get;

import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

@Deprecated
public class GetDataJob implements Job<String> {

    @Nonnull
    private final PlatformEncryptedFileStorage encryptedFileStorage;
    @Nonnull
    private final String folder;
    @Nonnull
    private final String filename;

    /**
     * Private, so jobs are made only through Factory.create, which supplies the shared storage
     * instance.
     */
    private GetDataJob(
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
    public JobResult<String> execute() {
        final Result<byte[]> fileContents = encryptedFileStorage.getFileContents(folder, filename);
        if (fileContents.hasFailed()) {
            // The storage failure is kept as the cause, so callers see both CODE_GET_DATA_FAILED
            // and the underlying error.
            final StorageError e = new StorageError(StorageError.CODE_GET_DATA_FAILED, "Failed get data", fileContents.getFailure());
            return new JobResult<>(null, e);
        }

        final byte[] success = fileContents.getSuccess();
        // A successful read with no bytes gives a result with neither a value nor an error, so
        // callers must tell "no data" apart from failure by checking for the null value.
        if (success == null) {
            return new JobResult<>(null, null);
        }
        final String text = new String(success, StandardCharsets.UTF_8);
        return new JobResult<>(text, null);
    }

    public static class Factory {

        @Nonnull
        private final PlatformEncryptedFileStorage encryptedFileStorage;

        public Factory(@Nonnull final PlatformEncryptedFileStorage encryptedFileStorage) {
            this.encryptedFileStorage = encryptedFileStorage;
        }

        @Nonnull
        public GetDataJob create(
                @Nonnull final String folder,
                @Nonnull final String filename
        ) {
            return new GetDataJob(encryptedFileStorage, folder, filename);
        }
    }
}
