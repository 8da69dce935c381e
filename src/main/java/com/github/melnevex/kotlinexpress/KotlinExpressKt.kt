package com.github.melnevex.kotlinexpress
