/*
 * Uploads a local file to an OSS bucket in fixed-size blocks using the multipart protocol, and can
 * resume after an interruption from a serialized progress record. run() restores the record if the
 * file's lastModified still matches, and initiates an upload when no uploadId is known. It then
 * seeks, reads and PUTs each block in order, saving uploadId, part count and offset after every
 * part. Finally it posts the collected part ETags to complete the upload and deletes the record. A
 * cancel flag shared with the task is polled after each request; when set, the upload is aborted
 * and run() ends with a failure reported through the SaveCallback.
 */
package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.CallbackInputStream;
import com.aliyun.mbaas.oss.model.UploadRecorder;
import com.aliyun.mbaas.oss.util.OSSLog;
import com.aliyun.mbaas.oss.util.OSSToolKit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;

public class ResumableUpload implements Runnable{

    /**
     * Taken from the task, so every initiate, part, abort and complete request goes through the
     * task's client.
     */
    private HttpClient httpClient;

    private FileUpload task;

    private UploadRecorder recorder;

    /**
     * The same AtomicBoolean the task hands out; it is also given to each part's
     * CallbackInputStream, and checkCanceled resets it to false once it has acted on it.
     */
    private AtomicBoolean cancelFlag;

    private File file;

    /**
     * Captured at construction and stored in the record; restoreRecord discards a record holding a
     * different value, so editing the file restarts the upload from the first part.
     */
    private long lastModified;

    //保存断点续传信息的文件
    private String recordPath;

    /**
     * Fixed for the whole upload and derived from the file length at construction.
     */
    private int blockSize;

    /**
     * Allocated once at blockSize and reused for every part, so only one block is held in memory
     * at a time.
     */
    private byte[] buffer;

    //文件读取控制字段,当前读取块,读取到文件的位置
    private int partIndex;
    /**
     * Byte position of the next block to read; it moves forward only after that block's part
     * upload has returned.
     */
    private long fileOffset;

    //分块上传控制字段，上传标识
    private String uploadId;

    /**
     * Receives the progress, success and failure reports.
     */
    private SaveCallback callback;


    public ResumableUpload(FileUpload task, SaveCallback callback) {
        this.httpClient = task.httpClient;
        this.task = task;
        this.cancelFlag = task.getCancelFlag();
        file = new File(task.getFilePath());
        this.lastModified = file.lastModified();

        String recordFileName = null;
        try {
            // The record name is produced by OSSToolKit.b from bucket, object key and absolute
            // path, so each bucket, key and file combination resumes from its own record in the
            // directory OSSClient.e() returns.
            recordFileName = OSSToolKit.b((task.getBucketName() + "/" + task.getObjectKey() + "-" + file.getAbsolutePath()).getBytes());
            OSSLog.a("[resumableTask] - recordName: " + recordFileName);
        } catch (NoSuchAlgorithmException e) {
            if (OSSLog.a()) e.printStackTrace();
        }
        recordPath = OSSClient.e().getAbsolutePath() + "/" + recordFileName;
        OSSLog.a("[ResumableTask] - recordFilePath: " + recordPath);


        blockSize = computeBlockSize(file.length());
        buffer = new byte[blockSize];
        this.callback = callback;
    }

    //根据文件大小选择分块大小
    private int computeBlockSize(long length) {
        // Block size grows with file size: 128 KiB below 10 MiB, 256 KiB below 50 MiB, 512 KiB
        // below 200 MiB, and otherwise one 500th of the length. For example, a 100 MiB file uses
        // 524288-byte blocks in 200 parts, while 1048576000 bytes gives 2097152-byte blocks in
        // exactly 500 parts.
        if (length < 10485760L) {
            return 131072;
        }else if(length < 52428800L){
            return 262144;
        }else if(length < 209715200L){
            return 524288;
        }else{
            return (int) (length / 500L);
        }
    }

    private void uploadBlock(int current, RandomAccessFile ran, FileUpload task) throws Exception {
        // The last block is shorter: a 307200-byte file with 131072-byte blocks is sent as 131072,
        // 131072 and 45056 bytes. Reading starts at ran's current position, so the caller must
        // seek it to fileOffset first.
        int len = (int) Math.min((long) blockSize, fileLength() - fileOffset);
        ran.read(buffer, 0, len);
        uploadPart(current, buffer, 0, len);
        // Advanced only after uploadPart returns, so a part that failed is re-read from the same
        // offset on the next run.
        fileOffset += len;
    }

    private long fileLength(){
        return file.length();
    }

    private void checkCanceled() throws Exception {
        // Resets the flag so the handle can be used again, aborts the server-side upload, removes
        // the record and calls the callback with 0 and the file length. The thrown exception is
        // then caught in run(), which also reports it to the callback as a failure status.
        if (cancelFlag.get()) {
            cancelFlag.set(false);
            abortUpload();
            deleteRecord();
            callback.a(task.getObjectKey(), 0, (int) fileLength());
            throw new InterruptedIOException("Canceled");
        }
    }

    private void restoreRecord() {
        try {
            File recordFile = new File(recordPath);
            // With no record file, a fresh recorder leaves partIndex, fileOffset and uploadId at
            // their defaults, so run() starts a new upload.
            if( !recordFile.exists()){
                recorder = new UploadRecorder();
                return;
            }
            FileInputStream fis = new FileInputStream(recordFile);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                recorder = (UploadRecorder) ois.readObject();
            } finally {
                fis.close();
            }
            if (recorder == null)  {
                return;
            } else if (recorder.d() != lastModified) {
                //文件已修改，旧的分块记录不能再用
                recorder = new UploadRecorder();
                // The fields keep their defaults and the stale record file is overwritten by the
                // next saveRecord.
                return;
            } else {
                // The restored recorder also keeps the ETag list of parts already sent, which
                // completeUpload needs later.
                partIndex = recorder.b();
                fileOffset = recorder.c();
                uploadId = recorder.a();
                OSSLog.a("[recoveryFromFile] - " + partIndex + " " + fileOffset + " " + uploadId );
            }
        }catch (Exception ex){
            // Any read or deserialization failure discards the record, and the upload starts over.
            deleteRecord();
            recorder = new UploadRecorder();
            if (OSSLog.a()) ex.printStackTrace();
        }
    }

    /**
     * 保存当前上传进度到记录文件
     */
    private void saveRecord() {
        try {
            File recordFile = new File(recordPath);
            // Writes the current fields over the values uploadPart set, then replaces the whole
            // record file, including the ETag list.
            recorder.a(partIndex);
            recorder.b(lastModified);
            recorder.a(fileOffset);
            recorder.a(uploadId);
            FileOutputStream fos = new FileOutputStream(recordFile);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(recorder);
                oos.close();
            } finally {
                fos.close();
            }
        }catch (Exception e){
            // A failed save is only logged and the upload carries on; an interruption then resumes
            // from the last record that was written.
            if (OSSLog.a()) e.printStackTrace();
        }
    }

    private void deleteRecord() {
        try {
            File recordFile = new File(recordPath);
            if(recordFile.exists()){
                recordFile.delete();
            }
        }catch (Exception e){
            if (OSSLog.a()) e.printStackTrace();
        }
    }

    /**
     * 初始化分块上传，获取uploadId
     **/
    public void initiateUpload() throws Exception {

        // The "?uploads" query starts a multipart upload; this is the only request built with
        // buffered set to true.
        HttpPost httpPost = (HttpPost) buildRequest(BaseRequest2.HttpMethod.POST, true, "?uploads");

        if (OSSLog.a()) OSSToolKit.a((HttpRequest) httpPost);

        HttpResponse response = httpClient.execute(httpPost);
        // Any status other than 200 becomes an exception built by OSSToolKit.a, which run() turns
        // into a failure callback.
        if(response.getStatusLine().getStatusCode() != 200){
            throw OSSToolKit.a(response, httpPost,task.getObjectKey());
        }

        // The uploadId is parsed from the response body, and every later part, abort and complete
        // request depends on it.
        uploadId = OSSToolKit.a(response.getEntity().getContent());
    }

    /**
     * 上传一个分块，并把分块的ETag记录下来
     **/
    public void uploadPart(int partIndex, byte[] data, int offset, int len) throws Exception {

        // partIndex here is the 1-based part number passed by run(), which is the count of
        // completed parts plus one.
        String partParam = "?partNumber=" + partIndex + "&uploadId=" + uploadId ;
        HttpPut httpPut = (HttpPut) buildRequest(BaseRequest2.HttpMethod.PUT, false, partParam);

        //本块待上传数据
        ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, len);
        // fileOffset still points at the start of this block here, because uploadBlock advances it
        // only after this method returns.
        InputStream is = new CallbackInputStream(task.getObjectKey(), bais,callback,(int)fileOffset,(int)fileLength()+10);
        ((CallbackInputStream)is).a(cancelFlag);
        HttpEntity entity = new InputStreamEntity(is, len);
        httpPut.setEntity(entity);
        OSSLog.a("[uploadThisPart] - totLength: " + fileLength() + " currentPartLen: " + len);

        if (OSSLog.a())   OSSToolKit.a((HttpRequest) httpPut);

        HttpResponse response = httpClient.execute(httpPut);
        // Checked before the status code, so a cancel raised during the request takes precedence
        // over a failure status.
        checkCanceled();

        if(response.getStatusLine().getStatusCode() != 200){
            throw OSSToolKit.a(response, httpPut, task.getObjectKey());
        }else{
            //set record
            Header etagHeader = response.getFirstHeader("ETag");
            // Each successful part's number and ETag is appended in upload order, and
            // completeUpload lists them in that same order.
            String etag = etagHeader.getValue();
            OSSLog.a("[uploadThisPart] - etag: " + etag);
            UploadRecorder.a partEtag = new UploadRecorder.a(partIndex,etag);
            recorder.e().add(partEtag);
            recorder.a(partIndex);
            recorder.a(recorder.c() + len);
        }
        if (response.getEntity()!= null)
            response.getEntity().consumeContent();
    }

    /**
     * 取消分块上传，并删除记录文件
     */
    public void abortUpload() throws Exception {

        String partParam = "?uploadId=" + uploadId;
        HttpDelete httpDelete = (HttpDelete) buildRequest(BaseRequest2.HttpMethod.DELETE, false, partParam);

        HttpResponse response = httpClient.execute(httpDelete);
        // The DELETE must return 204. Only then is the record deleted here; otherwise the thrown
        // exception leaves the record file in place.
        if(response.getStatusLine().getStatusCode() != 204){
            throw OSSToolKit.a(response, httpDelete, task.getObjectKey());
        }else{
            OSSToolKit.c(response);
            deleteRecord();
        }
    }

    /**
     * 完成分块上传
     */
    public void completeUpload() throws Exception {

        String partParam = "?uploadId=" + uploadId;
        HttpPost httpPost = (HttpPost) buildRequest(BaseRequest2.HttpMethod.POST, false, partParam);
        //生成Complete 信息 xml
        StringBuilder xmlBody = new StringBuilder();
        xmlBody.append("<CompleteMultipartUpload>\n");
        // One Part element is written per recorded ETag; after two parts the body holds two Part
        // blocks, with PartNumber 1 and 2.
        for(UploadRecorder.a partEtag : recorder.e()){
            xmlBody.append("<Part>\n");
            xmlBody.append("<PartNumber>"+ partEtag.a()+"</PartNumber>\n");
            xmlBody.append("<ETag>"+ partEtag.b()+"</ETag>\n");
            xmlBody.append("</Part>\n");
        }
        xmlBody.append("</CompleteMultipartUpload>\n");

        byte[] bytes = xmlBody.toString().getBytes();
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        HttpEntity entity = new InputStreamEntity(is,bytes.length);
        httpPost.setEntity(entity);

        if (OSSLog.a()) OSSToolKit.a((HttpRequest) httpPost);

        HttpResponse response = httpClient.execute(httpPost);
        if(response.getStatusLine().getStatusCode() != 200){
            throw OSSToolKit.a(response, httpPost, task.getObjectKey());
        }else{
            OSSToolKit.c(response);
            response.getEntity().consumeContent();
        }
    }

    @Override
    public void run() {
        // Must run first, because it decides whether an existing uploadId, offset and part count
        // are reused.
        restoreRecord();
        try {
            // A restored upload skips initiation and continues with its stored uploadId.
            if (uploadId == null) {
                initiateUpload();
                OSSLog.a("[run] - " + uploadId);
            }
            checkCanceled();

            // Saved before the first part, so the new uploadId survives an interruption.
            saveRecord();

            OSSLog.a("[run] - currentBlock: " + partIndex + "  fileOffset: " + fileOffset + "  len: " + file.length());
            RandomAccessFile ran;
            try {
                ran = new RandomAccessFile(file, "r");
            }catch (Exception ex){
                // If the file can't be opened, the server-side upload is aborted and the record
                // removed before the failure is reported.
                abortUpload();
                deleteRecord();
                callback.a(task.getObjectKey(), OSSToolKit.a(task.getObjectKey(), ex));
                return;
            }
            try {
                while (fileOffset < file.length()) {
                    OSSLog.a("[run] - current: " + partIndex);
                    // Seeking on every iteration keeps the read position at fileOffset, including
                    // for the first block after a resume.
                    ran.seek(fileOffset);
                    // Part numbers start at 1: partIndex counts completed parts, so the next part
                    // is partIndex + 1.
                    uploadBlock(partIndex + 1, ran, task);
                    partIndex = partIndex + 1;
                    checkCanceled();
                    // Saved after every part, so a later run resumes at the next unsent block.
                    saveRecord();
                }
            } finally {
                ran.close();
            }
            // A final cancel check happens before the upload is committed.
            checkCanceled();
            completeUpload();
            deleteRecord();
            // Full progress and then success are reported, after the record has been deleted.
            callback.a(task.getObjectKey(), (int) fileLength(), (int) fileLength());
            callback.a(task.getObjectKey());
        } catch (Exception e) {
            // Every failure, including the cancel exception, is turned by OSSToolKit.a into a
            // status for the callback. Apart from the cancel and file-open paths, the record file
            // stays, so a later run can resume.
            com.aliyun.mbaas.oss.model.c status = OSSToolKit.a(task.getObjectKey(), e);
            callback.a(task.getObjectKey(),status);
        }
    }

    public HttpUriRequest buildRequest(BaseRequest2.HttpMethod method, boolean buffered, String param) {
        // The signed resource is "/bucket/key" plus the query, while the URL uses plain http with
        // the endpoint from the task config.
        String fileUrl = "" + "/" + task.getObjectKey() + param;
        String objectName = task.getObjectKey() + param;
        String fullUrl = "http" + "://" + task.getConfig().getEndpoint(false) + "/" + objectName;
        HttpUriRequest request = null;

        // Only PUT, POST and DELETE are handled; for any other method the request stays null.
        switch (method){
            case PUT:
                request = new HttpPut(fullUrl);
                break;
            case POST:
                request = new HttpPost(fullUrl);
                break;
            case DELETE:
                request = new HttpDelete(fullUrl);
                break;
        }

        // When buffered is true the request is prepared with OSSToolKit.a, otherwise with
        // OSSToolKit.b.
        if (buffered){
            OSSToolKit.a(request,task,"/"+task.getBucketName()+fileUrl);
        }else{
            OSSToolKit.b(request,task,"/"+task.getBucketName()+fileUrl);
        }
        return request;
    }

}
