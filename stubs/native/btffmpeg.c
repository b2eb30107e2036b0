/* Stand-in for libbtffmpeg-jni: the native side of com.calrofen.ffmpeg.BtFFmpeg and BtFFInDev,
 * handing frames put through an input device to FFmpeg's encoders and muxers as a command line asks. */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/avstring.h>
#include <libavutil/eval.h>
#include <libavutil/imgutils.h>
#include <libavutil/parseutils.h>
#include <libswscale/swscale.h>

#define JF(cls, name) JNIEXPORT JNICALL Java_com_calrofen_ffmpeg_##cls##_bt_1##name

static JavaVM *g_vm;
static jclass g_cls;
static jmethodID g_log;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER; /* guards the device list and every transcode */

/* BtFFInDev's BT_AV_PIX_FMT_* and BT_AV_CODEC_ID_* in their order */
static const enum AVPixelFormat PIX[] = {AV_PIX_FMT_NONE, AV_PIX_FMT_0RGB, AV_PIX_FMT_BGR0, AV_PIX_FMT_0BGR,
    AV_PIX_FMT_RGB0, AV_PIX_FMT_UYVY422, AV_PIX_FMT_YUV422P16, AV_PIX_FMT_YUV422P10, AV_PIX_FMT_YUV420P,
    AV_PIX_FMT_NV12, AV_PIX_FMT_NV21, AV_PIX_FMT_YUYV422};
enum { CODEC_PCM_S16LE = 4, CODEC_H264 = 10 };

typedef struct Transcode Transcode;
typedef struct InDev {
    char name[256];
    int stream_index, fps, vcodec, origin_fmt, pix_fmt, width, height, acodec, rate, channels;
    Transcode *tc;
    struct InDev *next;
} InDev;
static InDev *g_devs;

struct Transcode {
    InDev *in;
    AVFormatContext *oc;
    AVCodecContext *venc, *aenc;
    AVStream *vst, *ast;
    struct SwsContext *sws;
    AVFrame *scaled, *vframe, *aframe;
    AVAudioFifo *fifo;
    AVPacket *pkt;
    AVRational rate;
    int64_t vpts, apts;
    int transpose, copy, header;
};

static void log_cb(void *avcl, int level, const char *fmt, va_list vl)
{
    static int prefix = 1;
    char line[1024];
    JNIEnv *env;
    if (level > av_log_get_level() || !g_vm)
        return;
    av_log_format_line2(avcl, level, fmt, vl, line, sizeof(line), &prefix);
    int attached = (*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED;
    if (attached && (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) != 0)
        return;
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticVoidMethod(env, g_cls, g_log, (jint)level, msg);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, msg);
    if (attached)
        (*g_vm)->DetachCurrentThread(g_vm);
}

void JF(BtFFmpeg, ff_1initialize)(JNIEnv *env, jclass cls)
{
    (*env)->GetJavaVM(env, &g_vm);
    g_cls = (*env)->NewGlobalRef(env, cls);
    g_log = (*env)->GetStaticMethodID(env, cls, "handleLog", "(ILjava/lang/String;)V");
    av_log_set_callback(log_cb);
}

void JF(BtFFmpeg, ff_1finalize)(JNIEnv *env, jclass cls) { av_log_set_callback(av_log_default_callback); }
void JF(BtFFmpeg, ff_1setloglevel)(JNIEnv *env, jclass cls, jint level) { av_log_set_level(level); }

/* ---- input devices ---- */

jlong JF(BtFFInDev, ffindev_1new)(JNIEnv *env, jobject o, jstring name, jint stream_index, jint fps)
{
    InDev *d = av_mallocz(sizeof(InDev));
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    av_strlcpy(d->name, s, sizeof(d->name));
    (*env)->ReleaseStringUTFChars(env, name, s);
    d->stream_index = stream_index;
    d->fps = fps;
    pthread_mutex_lock(&g_lock);
    d->next = g_devs;
    g_devs = d;
    pthread_mutex_unlock(&g_lock);
    return (jlong)(intptr_t)d;
}

void JF(BtFFInDev, ffindev_1free)(JNIEnv *env, jobject o, jlong h)
{
    InDev *d = (InDev *)(intptr_t)h, **p;
    pthread_mutex_lock(&g_lock);
    for (p = &g_devs; *p; p = &(*p)->next)
        if (*p == d) {
            *p = d->next;
            break;
        }
    if (d->tc)
        d->tc->in = NULL;
    pthread_mutex_unlock(&g_lock);
    av_free(d);
}

#define FIELD(jname, field)                                                                          \
    void JF(BtFFInDev, ffindev_1set_1##jname)(JNIEnv * e, jobject o, jlong h, jint v)                \
    {                                                                                                \
        if (h)                                                                                       \
            ((InDev *)(intptr_t)h)->field = v;                                                       \
    }                                                                                                \
    jint JF(BtFFInDev, ffindev_1get_1##jname)(JNIEnv * e, jobject o, jlong h)                        \
    {                                                                                                \
        return h ? ((InDev *)(intptr_t)h)->field : 0;                                                \
    }
FIELD(video_1codec, vcodec)
FIELD(origin_1format, origin_fmt)
FIELD(pixel_1format, pix_fmt)
FIELD(audio_1codec, acodec)
FIELD(sample_1rate, rate)
FIELD(channels_1per_1frame, channels)
jint JF(BtFFInDev, ffindev_1get_1width)(JNIEnv *e, jobject o, jlong h) { return h ? ((InDev *)(intptr_t)h)->width : 0; }
jint JF(BtFFInDev, ffindev_1get_1height)(JNIEnv *e, jobject o, jlong h) { return h ? ((InDev *)(intptr_t)h)->height : 0; }
void JF(BtFFInDev, ffindev_1set_1size)(JNIEnv *e, jobject o, jlong h, jint w, jint ht)
{
    if (h) {
        ((InDev *)(intptr_t)h)->width = w;
        ((InDev *)(intptr_t)h)->height = ht;
    }
}

/* ---- encoding and muxing ---- */

static void write_packets(Transcode *t, AVCodecContext *enc, AVStream *st, AVFrame *frame)
{
    if (avcodec_send_frame(enc, frame) < 0)
        return;
    while (avcodec_receive_packet(enc, t->pkt) >= 0) {
        av_packet_rescale_ts(t->pkt, enc->time_base, st->time_base);
        t->pkt->stream_index = st->index;
        av_interleaved_write_frame(t->oc, t->pkt);
    }
}

/* turns a plane a quarter turn: clockwise when cw, else counter-clockwise */
static void turn(uint8_t *d, int dls, const uint8_t *s, int sls, int sw, int sh, int cw)
{
    for (int y = 0; y < sw; y++)
        for (int x = 0; x < sh; x++)
            d[y * dls + x] = cw ? s[(sh - 1 - x) * sls + y] : s[x * sls + sw - 1 - y];
}

static void put_copy(Transcode *t, const uint8_t *data, int len)
{
    int nal = len > 4 ? data[data[2] == 1 ? 3 : 4] & 0x1f : 0;
    if (!t->header) { /* the encoder's first output (SPS/PPS) becomes the stream's extradata */
        AVCodecParameters *par = t->vst->codecpar;
        if (nal == 7) {
            par->extradata = av_mallocz(len + AV_INPUT_BUFFER_PADDING_SIZE);
            memcpy(par->extradata, data, len);
            par->extradata_size = len;
        }
        if (avformat_write_header(t->oc, NULL) < 0)
            return;
        t->header = 1;
        if (nal == 7)
            return;
    }
    if (av_new_packet(t->pkt, len) < 0)
        return;
    memcpy(t->pkt->data, data, len);
    t->pkt->pts = t->pkt->dts = av_rescale_q(t->vpts++, av_inv_q(t->rate), t->vst->time_base);
    t->pkt->flags = memmem(data, len, "\0\0\1\x65", 4) || nal == 5 ? AV_PKT_FLAG_KEY : 0;
    t->pkt->stream_index = t->vst->index;
    av_interleaved_write_frame(t->oc, t->pkt);
}

static void put_video(Transcode *t, const uint8_t *data, int len)
{
    InDev *d = t->in;
    if (t->copy)
        return put_copy(t, data, len);
    enum AVPixelFormat fmt = PIX[d->origin_fmt ? d->origin_fmt : d->pix_fmt];
    if (len < av_image_get_buffer_size(fmt, d->width, d->height, 1))
        return;
    uint8_t *src[4];
    int ls[4];
    av_image_fill_arrays(src, ls, data, fmt, d->width, d->height, 1);
    AVFrame *f = t->scaled ? t->scaled : t->vframe;
    t->sws = sws_getCachedContext(t->sws, d->width, d->height, fmt, f->width, f->height, f->format,
                                  SWS_BILINEAR, NULL, NULL, NULL);
    if (!t->sws || av_frame_make_writable(t->vframe) < 0)
        return;
    sws_scale(t->sws, (const uint8_t *const *)src, ls, 0, d->height, f->data, f->linesize);
    for (int i = 0; t->scaled && i < 3; i++)
        turn(t->vframe->data[i], t->vframe->linesize[i], f->data[i], f->linesize[i],
             i ? (f->width + 1) / 2 : f->width, i ? (f->height + 1) / 2 : f->height, t->transpose == 1);
    t->vframe->pts = t->vpts++;
    write_packets(t, t->venc, t->vst, t->vframe);
}

static void put_audio(Transcode *t, const uint8_t *data, int len)
{
    InDev *d = t->in;
    int ch = t->aenc->ch_layout.nb_channels, n = len / (2 * ch);
    if (n <= 0 || d->acodec != CODEC_PCM_S16LE)
        return;
    AVFrame *f = av_frame_alloc();
    f->format = AV_SAMPLE_FMT_FLTP;
    f->nb_samples = n;
    av_channel_layout_copy(&f->ch_layout, &t->aenc->ch_layout);
    if (av_frame_get_buffer(f, 0) >= 0) {
        for (int i = 0; i < n * ch; i++)
            ((float *)f->data[i % ch])[i / ch] = (int16_t)(data[2 * i] | data[2 * i + 1] << 8) / 32768.0f;
        av_audio_fifo_write(t->fifo, (void **)f->data, n);
    }
    av_frame_free(&f);
    while (av_audio_fifo_size(t->fifo) >= t->aenc->frame_size && av_frame_make_writable(t->aframe) >= 0) {
        av_audio_fifo_read(t->fifo, (void **)t->aframe->data, t->aenc->frame_size);
        t->aframe->pts = t->apts;
        t->apts += t->aenc->frame_size;
        write_packets(t, t->aenc, t->ast, t->aframe);
    }
}

static void put(jlong h, JNIEnv *env, jbyteArray arr, jint len, int video)
{
    InDev *d = (InDev *)(intptr_t)h;
    if (!d || len <= 0)
        return;
    jbyte *data = (*env)->GetByteArrayElements(env, arr, NULL);
    pthread_mutex_lock(&g_lock);
    Transcode *t = d->tc;
    if (t && (t->header || (t->copy && video)) && (video ? t->venc || t->copy : t->aenc != NULL))
        (video ? put_video : put_audio)(t, (const uint8_t *)data, len);
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseByteArrayElements(env, arr, data, JNI_ABORT);
}

void JF(BtFFInDev, ffindev_1put_1video)(JNIEnv *env, jobject o, jlong h, jbyteArray v, jint len) { put(h, env, v, len, 1); }
void JF(BtFFInDev, ffindev_1put_1audio)(JNIEnv *env, jobject o, jlong h, jbyteArray a, jint len) { put(h, env, a, len, 0); }

static void close_transcode(Transcode *t)
{
    if (t->header) {
        if (t->venc)
            write_packets(t, t->venc, t->vst, NULL);
        if (t->aenc)
            write_packets(t, t->aenc, t->ast, NULL);
        av_write_trailer(t->oc);
    }
    if (t->in && t->in->tc == t)
        t->in->tc = NULL;
    if (t->oc && !(t->oc->oformat->flags & AVFMT_NOFILE))
        avio_closep(&t->oc->pb);
    avformat_free_context(t->oc);
    avcodec_free_context(&t->venc);
    avcodec_free_context(&t->aenc);
    sws_freeContext(t->sws);
    av_frame_free(&t->scaled);
    av_frame_free(&t->vframe);
    av_frame_free(&t->aframe);
    if (t->fifo)
        av_audio_fifo_free(t->fifo);
    av_packet_free(&t->pkt);
    memset(t, 0, sizeof(*t));
}

static AVCodecContext *open_encoder(Transcode *t, const char *name, AVDictionary **opts, AVStream **st)
{
    const AVCodec *codec = avcodec_find_encoder_by_name(name);
    if (!codec) {
        av_log(NULL, AV_LOG_ERROR, "Unknown encoder '%s'\n", name);
        return NULL;
    }
    *st = avformat_new_stream(t->oc, NULL);
    AVCodecContext *c = avcodec_alloc_context3(codec);
    if (t->oc->oformat->flags & AVFMT_GLOBALHEADER)
        c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    return c;
}

static int start(Transcode *t, char *cmd)
{
    char *save, *tok, *in = NULL, *ofmt = NULL, *url = NULL, *vcodec = NULL, *acodec = NULL;
    int w = 0, h = 0, ret;
    int64_t bitrate = 0;
    AVDictionary *vopts = NULL;
    t->rate = (AVRational){25, 1};
    for (tok = av_strtok(cmd, " ", &save); tok; tok = av_strtok(NULL, " ", &save)) {
        char *val = *tok == '-' ? av_strtok(NULL, " ", &save) : NULL;
        if (*tok != '-')
            url = tok;
        else if (!val)
            break;
        else if (!strcmp(tok, "-i"))
            in = val;
        else if (!strcmp(tok, "-f"))
            ofmt = in ? val : ofmt;
        else if (!strcmp(tok, "-s") && av_parse_video_size(&w, &h, val) < 0)
            av_log(NULL, AV_LOG_ERROR, "Invalid frame size: %s\n", val);
        else if (!strcmp(tok, "-r:v") || !strcmp(tok, "-r"))
            av_parse_video_rate(&t->rate, val);
        else if (!strcmp(tok, "-b:v"))
            bitrate = (int64_t)av_strtod(val, NULL);
        else if (!strcmp(tok, "-vcodec") || !strcmp(tok, "-c:v"))
            vcodec = val;
        else if (!strcmp(tok, "-acodec") || !strcmp(tok, "-c:a"))
            acodec = val;
        else if (!strcmp(tok, "-vf"))
            t->transpose = strcmp(val, "transpose=1") ? !strcmp(val, "transpose=2") * 2 : 1;
        else if (strcmp(tok, "-framerate") && strcmp(tok, "-s"))
            av_dict_set(&vopts, tok + 1, val, 0);
    }
    for (t->in = g_devs; t->in && (!in || strcmp(t->in->name, in)); t->in = t->in->next)
        ;
    if (!t->in || !url) {
        av_log(NULL, AV_LOG_ERROR, "%s: No such file or directory\n", in ? in : "input");
        return AVERROR(ENOENT);
    }
    InDev *d = t->in;
    if ((ret = avformat_alloc_output_context2(&t->oc, NULL, ofmt, url)) < 0)
        return ret;
    if (!w || !h) {
        w = t->transpose ? d->height : d->width;
        h = t->transpose ? d->width : d->height;
    }
    t->pkt = av_packet_alloc();
    if (vcodec && !strcmp(vcodec, "copy")) {
        t->copy = 1;
        t->vst = avformat_new_stream(t->oc, NULL);
        t->vst->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
        t->vst->codecpar->codec_id = d->vcodec == CODEC_H264 ? AV_CODEC_ID_H264 : AV_CODEC_ID_RAWVIDEO;
        t->vst->codecpar->width = w;
        t->vst->codecpar->height = h;
        t->vst->time_base = av_inv_q(t->rate);
    } else if (vcodec) {
        AVCodecContext *c = t->venc = open_encoder(t, vcodec, &vopts, &t->vst);
        if (!c)
            return AVERROR_ENCODER_NOT_FOUND;
        c->width = w;
        c->height = h;
        c->pix_fmt = AV_PIX_FMT_YUV420P;
        c->time_base = t->vst->time_base = av_inv_q(t->rate);
        c->framerate = t->rate;
        c->gop_size = 2 * t->rate.num / t->rate.den;
        c->bit_rate = bitrate;
        if ((ret = avcodec_open2(c, c->codec, &vopts)) < 0 ||
            (ret = avcodec_parameters_from_context(t->vst->codecpar, c)) < 0)
            return ret;
        t->vframe = av_frame_alloc();
        t->vframe->format = c->pix_fmt;
        t->vframe->width = w;
        t->vframe->height = h;
        av_frame_get_buffer(t->vframe, 0);
        if (t->transpose) { /* scaled to the turned size first, then turned */
            t->scaled = av_frame_alloc();
            t->scaled->format = AV_PIX_FMT_YUV420P;
            t->scaled->width = h;
            t->scaled->height = w;
            av_frame_get_buffer(t->scaled, 0);
        }
    }
    if (acodec) {
        AVCodecContext *c = t->aenc = open_encoder(t, acodec, NULL, &t->ast);
        if (!c)
            return AVERROR_ENCODER_NOT_FOUND;
        c->sample_fmt = AV_SAMPLE_FMT_FLTP;
        c->sample_rate = d->rate > 0 ? d->rate : 44100;
        av_channel_layout_default(&c->ch_layout, d->channels > 0 ? d->channels : 2);
        c->time_base = t->ast->time_base = (AVRational){1, c->sample_rate};
        if ((ret = avcodec_open2(c, c->codec, NULL)) < 0 ||
            (ret = avcodec_parameters_from_context(t->ast->codecpar, c)) < 0)
            return ret;
        t->aframe = av_frame_alloc();
        t->aframe->format = c->sample_fmt;
        t->aframe->nb_samples = c->frame_size;
        av_channel_layout_copy(&t->aframe->ch_layout, &c->ch_layout);
        av_frame_get_buffer(t->aframe, 0);
        t->fifo = av_audio_fifo_alloc(c->sample_fmt, c->ch_layout.nb_channels, c->frame_size);
    }
    av_dict_free(&vopts);
    if (!(t->oc->oformat->flags & AVFMT_NOFILE) && (ret = avio_open(&t->oc->pb, url, AVIO_FLAG_WRITE)) < 0)
        return ret;
    if (!t->copy) {
        if ((ret = avformat_write_header(t->oc, NULL)) < 0)
            return ret;
        t->header = 1;
    }
    d->tc = t;
    return 0;
}

jlong JF(BtFFmpeg, ffmpeg_1new)(JNIEnv *env, jobject o) { return (jlong)(intptr_t)av_mallocz(sizeof(Transcode)); }

void JF(BtFFmpeg, ffmpeg_1stop_1transcode)(JNIEnv *env, jobject o, jlong h)
{
    pthread_mutex_lock(&g_lock);
    if (h)
        close_transcode((Transcode *)(intptr_t)h);
    pthread_mutex_unlock(&g_lock);
}

jint JF(BtFFmpeg, ffmpeg_1start_1transcode)(JNIEnv *env, jobject o, jlong h, jstring param, jint gentype)
{
    Transcode *t = (Transcode *)(intptr_t)h;
    if (!t)
        return AVERROR(EINVAL);
    const char *s = (*env)->GetStringUTFChars(env, param, NULL);
    char *cmd = av_strdup(s);
    (*env)->ReleaseStringUTFChars(env, param, s);
    pthread_mutex_lock(&g_lock);
    close_transcode(t);
    int ret = start(t, cmd);
    if (ret < 0) {
        char err[128];
        av_strerror(ret, err, sizeof(err));
        av_log(NULL, AV_LOG_ERROR, "transcode failed: %s\n", err);
        close_transcode(t);
    }
    pthread_mutex_unlock(&g_lock);
    av_free(cmd);
    return ret;
}

void JF(BtFFmpeg, ffmpeg_1free)(JNIEnv *env, jobject o, jlong h)
{
    Java_com_calrofen_ffmpeg_BtFFmpeg_bt_1ffmpeg_1stop_1transcode(env, o, h);
    av_free((void *)(intptr_t)h);
}
