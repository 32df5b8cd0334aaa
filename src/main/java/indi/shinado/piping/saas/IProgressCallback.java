/*
 * Reports a cloud file upload's progress as a percentage.
 */
package indi.shinado.piping.saas;

public interface IProgressCallback {

    void onProgress(int percent);
}
