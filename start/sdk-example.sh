#!/usr/bin/env bash
# The README's example of the ticket SDK's calls (start/SdkExample.java): builds, starts the stand-in server, runs it
# as the start command runs the app (start/run.sh).
# Usage: bash start/sdk-example.sh
set -euo pipefail
START_MAIN=start.SdkExample exec bash "$(dirname "$0")/run.sh" < /dev/null
