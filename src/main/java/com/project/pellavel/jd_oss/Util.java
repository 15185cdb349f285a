/*
 * Builds an S3 client and TransferUtility for a custom endpoint, and turns transfer status and S3
 * error codes into display values. getTransferUtility calls getS3Client, which calls
 * getCredProvider. Each of these stores its result in a field and overwrites the previous one, so
 * the fields hold only the latest utility, client and credentials. fillMap and getBytesString turn
 * a TransferObserver into the string-keyed map the uploader stores and sends, and messageText maps
 * a service error code to a fixed message. copyContentUriToFile works separately and copies a
 * content URI into private app storage.
 */
package com.project.pellavel.jd_oss;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.auth.SignerFactory;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

public class Util {
    private TransferUtility transferUtility;
    /**
     * Stays null until the first getS3Client call, which uses that to register the signer only
     * once per instance.
     */
    private AmazonS3Client s3Client;
    private AWSCredentialsProvider credProvider;

    /**
     * A session token that is null, empty or the literal "<null>" counts as absent and gives plain
     * key-pair credentials; any other value gives session credentials. The static provider returns
     * the same credentials on every request, so new credentials need a new client.
     */
    private AWSCredentialsProvider getCredProvider(Context context, String accessKey, String secretKey,
            String sessionToken) {
        AWSCredentials credentials;
        if (sessionToken != null && !sessionToken.equals("") && !sessionToken.equals("<null>")){
            credentials = new BasicSessionCredentials(accessKey, secretKey, sessionToken);
        } else {
            credentials = new BasicAWSCredentials(accessKey, secretKey);
        }
        credProvider = new StaticCredentialsProvider(credentials);
        return credProvider;
    }

    /*
     * Gets a content file from the given uri by copying the file to
     * the internal data directory.
     */
    public File copyContentUriToFile(Context context, Uri contentUri) throws IOException {
        // Opens the URI through the content resolver and creates an empty file with a random UUID
        // name in the app-private directory. It then copies the data in chunks of up to 2046 bytes
        // until read returns -1. try-with-resources closes both streams even when a read or write
        // throws, and a partly written file is then left on disk.
        try (InputStream fileInputStream = context.getContentResolver().openInputStream(contentUri)) {
            File imageFile = new File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), UUID.randomUUID().toString());
            imageFile.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {

                byte[] buf = new byte[2046];

                for (int c = fileInputStream.read(buf); c != -1; c = fileInputStream.read(buf)) {
                    fileOutputStream.write(buf, 0, c);
                }

                fileOutputStream.flush();
            }

            return imageFile;
        }
    }

    /**
     * Puts the same keys on every call, so one map can be refilled in place. Progress is truncated
     * to a whole percent: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99. With a total of
     * zero and nothing sent, 0 * 100.0 / 0 is NaN, which the int cast turns into 0. isChecked and
     * errorMessage are stored as given, so a null message becomes a null value.
     */
    public void fillMap(Map<String, Object> map, TransferObserver observer, boolean isChecked, String errorMessage) {
        int progress = (int) (observer.getBytesTransferred() * 100.0 / observer.getBytesTotal());
        // Stored as a boxed Integer, which Uploader casts back when it matches ids.
        map.put("id", observer.getId());
        map.put("checked", isChecked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);

        map.put("bytes",
                getBytesString(observer.getBytesTransferred()) + "/"
                        + getBytesString(observer.getBytesTotal()));
        map.put("state", observer.getState());
        map.put("path", observer.getKey());
        map.put("percentage", progress + "%");
        map.put("errorMessage", errorMessage);
    }

    /**
     * Divides by 1024 before the first check, so the smallest unit is KB: 100 bytes gives 0.10 KB.
     * The first unit where the amount drops below 512 is used. For example, 1048576 bytes is 1024
     * KB, which is not below 512, and becomes 1.00 MB. From 512 TB upward no unit fits and an
     * empty string is returned. The two decimals are formatted with the default locale.
     */
    public String getBytesString(long bytes) {
        String[] quantifiers = new String[] { "KB", "MB", "GB", "TB" };
        double amount = bytes;
        for (int i = 0; i < quantifiers.length; i++) {
            amount /= 1024;
            if (amount < 512) {
                return String.format("%.2f", amount) + " " + quantifiers[i];
            }
        }
        return "";
    }

    /**
     * Signer registration and the global V4 property run only when this instance has no client
     * yet. A new client is still built on every call and replaces the field.
     */
    public AmazonS3Client getS3Client(Context context, String accessKey, String secretKey, String endPoint,
            String sessionToken) {
        if (s3Client == null) {
            // The signer is registered under the same name that setSignerOverride uses below, so
            // the client signs with JdAWSS3V4Signer.
            SignerFactory.registerSigner("JdAWSS3V4Signer", JdAWSS3V4Signer.class);
            System.setProperty("com.amazonaws.services.s3.enableV4", "true");
        }
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setProtocol(Protocol.HTTPS);
        clientConfiguration.setSignerOverride("JdAWSS3V4Signer");

        s3Client = new AmazonS3Client(getCredProvider(context.getApplicationContext(), accessKey, secretKey,sessionToken), clientConfiguration);
        s3Client.setEndpoint(endPoint);
        // Chunked encoding is turned off and payload signing is turned on, so the signer receives
        // the whole payload in a single request.
        S3ClientOptions options = S3ClientOptions.builder().disableChunkedEncoding().setPayloadSigningEnabled(true).build();
        s3Client.setS3ClientOptions(options);
        return s3Client;
    }

    /**
     * Each call builds a new S3 client and a new utility, and stores the utility in the field. The
     * bucket given here is the default for transfers that name no bucket.
     */
    public TransferUtility getTransferUtility(Context context, String accessKey, String secretKey, String bucketName,
            String endPoint, String sessionToken) {

        transferUtility = TransferUtility.builder().context(context.getApplicationContext())
                .s3Client(this.getS3Client(context.getApplicationContext(), accessKey, secretKey, endPoint,
                        sessionToken))
                .defaultBucket(bucketName)
                .build();
        return transferUtility;
    }

    /**
     * A null code returns the generic failure text before the switch, and any unlisted code falls
     * through to that same text, so the result is never null. Codes match case-sensitively, and
     * httpStatus is consulted only for TemporaryRedirect.
     */
    public String messageText(String errorCode, int httpStatus) {
        if (errorCode == null) {
            return "上传失败";
        }
        String message = "";
        switch (errorCode) {
            case "AccessDenied":
                message = "签名或者权限不正确，拒绝访问";
                break;
            case "InvalidPolicyDocument":
                message = "策略配置文件不合法";
                break;
            case "InvalidContentLengthError":
                message = "http header content-length错误";
                break;
            case "InvalidImgProtectedCondition":
                message = "原图保护配置文件不合法";
                break;
            case "AccessForbidden":
                message = "签名或者权限不正确，拒绝访问";
                break;
            case "InvalidContentMD5Error":
                message = "http header content-md5错误";
                break;
            case "NoSuchImgProtectedCondition":
                message = "不存在原图保护配置";
                break;
            case "MissingContentLength":
                message = "Header Content-Length缺失";
                break;
            case "InvalidCORSConfiguration":
                message = "CORS设置不合法";
                break;
            case "AccessKeyLimited":
                message = "您的签名或权限被policy阻止";
                break;
            case "InvalidPartOrder":
                message = "分块上传编号不连续";
                break;
            case "TooManyMultipartUploads":
                message = "初始化分片上传数量超过限制";
                break;
            case "BucketAlreadyOwnedByYou":
                message = "您已创建该Bucket";
                break;
            case "BucketAlreadyExists":
                message = "bucket名称已存在，名称全局唯一";
                break;
            case "InvalidPart":
                message = "分片缺失";
                break;
            case "ImgProtectedConditionTooLarge":
                message = "原图保护设置超过允许的最大值";
                break;
            case "BucketNotEmpty":
                message = "bucket不为空不能删除";
                break;
            case "InvalidToken":
                message = "非法Token";
                break;
            case "MissingSecurityHeader":
                message = "必要Header缺失";
                break;
            case "MissingContentMD5":
                message = "请求头中缺少Content-MD5";
                break;
            case "EFFECT":
                message = "referer can not apply effect";
                break;
            case "RequestTimeOut":
                message = "读取数据超时，检查网络是否过慢或上传并发数过大";
                break;
            case "InvalidRange":
                message = "请求的文件范围不合法";
                break;
            case "InvalidArgument":
                message = "请求参数不合法";
                break;
            case "SignatureDoesNotMatch":
                message = "提供的签名不符合规则";
                break;
            case "CompressOjectsNumError":
                message = "打包文件数量有误，您打包的范围应该1-100";
                break;
            case "MalformedPolicy":
                message = "policy格式错误";
                break;
            case "SignatureDoesNotMatchV2":
                message = "签名版本错误，您提供的签名不支持，我们支持签名版本4The request signature we calculated does not match the signature you provided.";
                break;
            case "NoSuchDomain":
                message = "指定域名不存在";
                break;
            case "BucketHasPictureStyle":
                message = "bucket存在图片样式不能删除";
                break;
            case "InvalidLocationConstraint":
                message = "指定的位置约束不合法";
                break;
            case "POLICYError":
                message = "bucket policy 为 null";
                break;
            case "BucketHasReplicationConfiguration":
                message = "bucket存在跨区域复制规则，不能删除";
                break;
            case "NoSuchReplicationConfiguration":
                message = "不存在跨区域复制配置";
                break;
            case "InvalidBucketName":
                message = "bucket名称不合法";
                break;
            case "InvalidCompressType":
                message = "打包类型不合法，仅支持zip";
                break;
            case "ContentDispositionTooLong":
                message = "Content Disposition过长";
                break;
            case "NoSuchWebsiteConfiguration":
                message = "不存在静态网站托管配置";
                break;
            case "DecryptError":
                message = "解密错误，文件加密使用了一种错误的方式";
                break;
            case "NotSupportMultiRange":
                message = "不支持多Range";
                break;
            case "IncorrectNumberOfFilesInPostRequest":
                message = "Post请求每次只允许上传一个文件";
                break;
            case "MethodNotAllowed":
                message = "此资源不允许您指定的方法。The specified method is not allowed against this resource";
                break;
            case "InvalidAccessKeyId":
                message = "AccessKey不存在";
                break;
            case "InvalidURI":
                message = "URI不合法";
                break;
            case "InvalidWebsiteConfiguration":
                message = "静态网站托管设置不合法";
                break;
            case "MalformedJson":
                message = "JSON格式有误";
                break;
            case "KeyTooLong":
                message = "文件名过长";
                break;
            case "RequestTimeTooSkewed":
                message = "请求时间超过权限有效时间";
                break;
            case "ServiceUnavailable":
                message = "服务器繁忙，请重试";
                break;
            case "TooManyBuckets":
                message = "您创建的bucket超过限制";
                break;
            case "ConnectionLost":
                message = "连接丢失";
                break;
            case "InternalError":
                message = "服务端内部错误";
                break;
            case "InvalidObjectKey":
                message = "文件名称不合法";
                break;
            case "UserAlreadyHasKeys":
                message = "the user already has keys";
                break;
            case "IncompleteBody":
                message = "Content-Length请求头未指定的数值";
                break;
            case "AccountProblem":
                message = "您的账号拒绝了此次操作";
                break;
            case "AccountArrear":
                message = "账户欠费";
                break;
            case "TooManyParts":
                message = "分片过多";
                break;
            case "EntityTooLarge":
                message = "上传文件的大小超过要求的最大值";
                break;
            case "SlowDown":
                message = "请降低访问频率";
                break;
            case "NoSuchBucket":
                message = "不存在该bucket";
                break;
            case "InvalidParamError":
                message = "请求参数错误";
                break;
            case "NoSuchUpload":
                message = "指定的分片上传不存在";
                break;
            case "NoSuchKey":
                message = "指定的文件名不存在";
                break;
            case "BucketHasMutiUploads":
                message = "有分片上传任务，bucket不能删除";
                break;
            case "InvalidPayer":
                message = "对象禁止访问";
                break;
            case "NoSuchCORSConfiguration":
                message = "不存在CORS配置";
                break;
            case "NotImplemented":
                message = "Header中存在无法处理的方法";
                break;
            case "PermanentRedirect":
                message = "该资源已经被永久改变了位置，请利用HTTP Location来重定向到正确的新位置";
                break;
            case "CORSConfigurationTooLarge":
                message = "CORS的配置文件超过允许的最大值";
                break;
            case "BadContentLength":
                message = "指定的文件ContentLength与我们接收到的不匹配";
                break;
            case "Redirect":
                message = "临时重定向";
                break;
            case "BadRequest":
                message = "错误请求";
                break;
            case "BadDigest":
                message = "指定的Content-MD5与我们接收到的不匹配";
                break;
            case "InvalidCompressError":
                message = "Compress need bucket acl public-read-write.";
                break;
            case "TemporaryRedirect":
                // A 302 status selects the temporary-location text; any other status, such as 307,
                // selects the DNS-update text.
                if(httpStatus == 302){
                    message = "该资源已经被临时改变了位置，请利用HTTP Location来重定向到正确的新位置";
                }else {
                    message = "在DNS更新期间，您将被临时重定向";
                }
                break;
            case "WebsiteConfigurationTooLarge":
                message = "静态网站托管设置超过允许的最大值";
                break;
            case "InvalidMaxAge":
                message = "指定的MaxAge不合法";
                break;
            // Reached for any code not listed, including a message text passed in from Uploader
            // for an exception that is not an S3 error.
            default:
                message = "上传失败";
                break;
        }
        return message;
    }
}
