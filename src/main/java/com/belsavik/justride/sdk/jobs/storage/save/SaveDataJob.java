/*
 * Writes bytes to a file in encrypted storage and reports the outcome as a JobResult that carries
 * no value. The nested Factory holds the storage instance and turns a string into UTF-8 bytes
 * before building the job. execute then makes a single save call and maps a failure to a
 * StorageError through notifyError.
 */
package com.belsavik.justride.sdk.jobs.storage.save;

import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

@Deprecated
public class SaveDataJob implements Job<Void> {

    @Nonnull
    private final PlatformEncryptedFileStorage encryptedFileStorage;
    @Nonnull
    private final String folder;
    @Nonnull
    private final String filename;
    @Nonnull
    private final byte[] data;

    /**
     * Package-private, unlike the read jobs' constructors, so code in the same package can build a
     * job from raw bytes without going through the string-encoding Factory.
     */
    SaveDataJob(
            @Nonnull final PlatformEncryptedFileStorage encryptedFileStorage,
            @Nonnull final String folder,
            @Nonnull final String filename,
            @Nonnull final byte[] data
    ) {
        this.encryptedFileStorage = encryptedFileStorage;
        this.folder = folder;
        this.filename = filename;
        this.data = data;
    }

    @Override
    @Nonnull
    public JobResult<Void> execute() {
        final Result<Void> result = encryptedFileStorage.saveFileContents(folder, filename, data);
        if (result.hasFailed()) {
            return notifyError(StorageError.CODE_SAVE_DATA_FAILED, "Saving data to local file storage failed", result.getFailure());
        }
        // Success is shown by a result whose value and error are both null, since the job's type
        // is Void.
        return new JobResult<>(null, null);
    }

    @Nonnull
    private JobResult<Void> notifyError(
            final Integer code,
            final String message,
            final com.belsavik.justride.sdk.error.Error error
    ) {
        final StorageError storageError = new StorageError(code, message, error);
        return new JobResult<>(null, storageError);
    }

    public static class Factory {

        @Nonnull
        private final PlatformEncryptedFileStorage encryptedFileStorage;

        public Factory(@Nonnull final PlatformEncryptedFileStorage encryptedFileStorage) {
            this.encryptedFileStorage = encryptedFileStorage;
        }

        @Nonnull
        public SaveDataJob create(
                @Nonnull final String folder,
                @Nonnull final String filename,
                @Nonnull final String contents
        ) {
            // Encoding happens here. For example, the string "é" is stored as the two UTF-8 bytes
            // C3 A9, which matches the UTF-8 decoding in GetDataJob.
            final byte[] bytes = contents.getBytes(StandardCharsets.UTF_8);
            return new SaveDataJob(encryptedFileStorage, folder, filename, bytes);
        }
    }
}
