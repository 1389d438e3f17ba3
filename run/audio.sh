#!/usr/bin/env bash
# The audio channel's jobs on speech made here: espeak-ng speaks two sentences, sox turns them into
# 16 kHz mono 16-bit PCM and WAV (and a long PCM for stopping a running VAD), then the README's
# start command plays the Dart side from run/audio.script. Outputs land in target/run/audio/.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v espeak-ng >/dev/null || ! command -v sox >/dev/null || ! command -v aapt >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq espeak-ng sox aapt android-framework-res >/dev/null
fi
A=target/run/audio
rm -rf "$A" && mkdir -p "$A"
espeak-ng -m -w "$A/espeak.wav" \
  '<speak>This is the recorder, speaking for a test. <break time="1500ms"/> A second sentence follows the pause.</speak>'
sox "$A/espeak.wav" -r 16000 -c 1 -b 16 -e signed "$A/speech.wav" pad 1 1
sox "$A/speech.wav" -t raw "$A/speech.pcm"
sox "$A/speech.wav" -t raw "$A/long.pcm" repeat 40
mvn -B -ntp test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dscript=run/audio.script
for f in speech from-opus from-ogg processed; do
  echo "$f.pcm: $(sox -t raw -r 16000 -e signed -b 16 -c 1 "$A/$f.pcm" -n stat 2>&1 | grep -E 'Length|RMS +amplitude' | tr -s ' ' | paste -sd';')"
done
echo "export.wav: $(sox "$A/export.wav" -n stat 2>&1 | grep -E 'Length|RMS +amplitude' | tr -s ' ' | paste -sd';')"
